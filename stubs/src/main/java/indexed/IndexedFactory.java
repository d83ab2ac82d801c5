// Stand-in for a transport runtime factory over one input; its value is itself.
package indexed;

import inject.ValueFactory;

public final class IndexedFactory implements ValueFactory {
    public final ValueFactory source;
    public final int index;

    public IndexedFactory(ValueFactory source, int index) {
        this.source = source;
        this.index = index;
    }

    @Override
    public Object get() {
        return this;
    }
}
