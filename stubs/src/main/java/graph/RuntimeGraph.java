// Stand-in for the transport runtime's generated component: holds the providers built for it.
package graph;

import app.contacts.ui.ServiceGraph;
import binding.ValueProvider;
import indexed.IndexedFactory;

public final class RuntimeGraph {
    public ValueProvider baseProvider, contextBoundProvider, sharedProvider, runtimeProvider;
    public ServiceGraph contextFactory;
    public IndexedFactory contextBinding;
}
