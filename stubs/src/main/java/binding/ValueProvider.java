// Stand-in for the dependency-injection runtime's cached provider.
package binding;

import inject.ValueFactory;

/** Computes its factory's value once and then returns the cached value. */
public final class ValueProvider implements ValueFactory {
    public final ValueFactory factory;
    public Object value;
    public boolean computed;

    public ValueProvider(ValueFactory factory) {
        this.factory = factory;
    }

    @Override
    public synchronized Object get() {
        if (!computed) {
            value = factory.get();
            computed = true;
        }
        return value;
    }
}
