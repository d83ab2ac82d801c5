// Stand-in for the transport runtime's scheduler factory over five inputs; its value is itself.
package composite;

import inject.ValueFactory;

public final class CompositeFactory implements ValueFactory {
    public final ValueFactory first, second, third, fourth, fifth;

    public CompositeFactory(ValueFactory first, ValueFactory second, ValueFactory third, ValueFactory fourth, ValueFactory fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public Object get() {
        return this;
    }
}
