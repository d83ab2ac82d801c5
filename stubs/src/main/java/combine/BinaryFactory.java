// Stand-in for a transport runtime factory over two inputs; its value is itself.
package combine;

import inject.ValueFactory;

public final class BinaryFactory implements ValueFactory {
    public final int type;
    public final ValueFactory first, second;

    public BinaryFactory(int type, ValueFactory first, ValueFactory second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object get() {
        return this;
    }
}
