// Stand-in for the transport runtime's worker factory: holds its inputs; its value is itself.
package wiring;

import inject.ValueFactory;

public final class WorkerFactory implements ValueFactory {
    public ValueFactory contextFactory, boundProvider, sharedProvider, ternaryFactory, baseProvider,
            secondSharedProvider, thirdSharedProvider;

    @Override
    public Object get() {
        return this;
    }
}
