// Stand-in for the transport runtime's root factory; its value is itself.
package graph;

import inject.ValueFactory;

public enum RootFactory implements ValueFactory {
    INSTANCE;

    @Override
    public Object get() {
        return this;
    }
}
