// Stand-in for the transport runtime's start-up factory: holds its inputs; its value is itself.
package setup;

import inject.ValueFactory;

public final class InitFactory implements ValueFactory {
    public ValueFactory baseProvider, sharedProvider, ternaryFactory, secondSharedProvider;

    @Override
    public Object get() {
        return this;
    }
}
