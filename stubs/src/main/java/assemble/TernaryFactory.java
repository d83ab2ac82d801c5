// Stand-in for a transport runtime factory over three inputs; its value is itself.
package assemble;

import inject.ValueFactory;

public final class TernaryFactory implements ValueFactory {
    public final ValueFactory first, second, third;
    public final int type;

    public TernaryFactory(ValueFactory first, ValueFactory second, ValueFactory third, int type) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.type = type;
    }

    @Override
    public Object get() {
        return this;
    }
}
