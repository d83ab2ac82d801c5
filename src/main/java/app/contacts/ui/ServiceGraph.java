/*
 * Wraps one object that serves three roles. get returns it as the context, and createGraph treats
 * it as an Android Context and wires a RuntimeGraph of providers and factories from it. onSwap
 * treats it as the ContactPicker whose picked rows were dragged, so which methods work depends on
 * the object's type. In createGraph the shared provider and the context-based factories feed the
 * composite, worker and init factories, which together form the final runtime provider.
 */
package app.contacts.ui;

import android.content.Context;
import android.view.View;

import assemble.TernaryFactory;
import binding.ValueProvider;
import combine.BinaryFactory;
import com.meltara.recentcontactswidget.ContactPicker;
import com.meltara.recentcontactswidget.DragLinearLayout;
import com.meltara.recentcontactswidget.R;
import composite.CompositeFactory;
import graph.RootFactory;
import graph.RuntimeGraph;
import indexed.IndexedFactory;
import inject.Memoizer;
import inject.ValueFactory;
import setup.InitFactory;
import wiring.WorkerFactory;

import java.util.Collections;

/**
 * Holds the application context and builds the runtime graph from it. Holding a ContactPicker, it
 * also hears the picked rows' drag swaps.
 */
public final class ServiceGraph implements ContextProvider, ValueFactory, DragLinearLayout.OnViewSwapListener {
    /**
     * Null after the no-argument constructor, and createGraph throws until it is set.
     */
    public Object context;

    public ServiceGraph(Object obj) {
        this.context = obj;
    }

    @Override
    public Object get() {
        return this.context;
    }

    /**
     * Swaps the two entries in the picker's list and in the widget's picked entries, so Back stores
     * the new order; the rows' tags (their positions in that list) follow.
     */
    @Override
    public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
        // Both lists must hold both positions, or Collections.swap throws
        // IndexOutOfBoundsException; a context that is not a ContactPicker fails the cast.
        ContactPicker picker = (ContactPicker) this.context;
        Collections.swap(picker.contacts, firstPosition, secondPosition);
        Collections.swap(picker.widgetData.selectedContacts, firstPosition, secondPosition);
        firstView.findViewById(R.id.itemback).setTag(secondPosition);
        secondView.findViewById(R.id.itemback).setTag(firstPosition);
    }

    public RuntimeGraph createGraph() {
        Context context = (Context) this.context;
        // A null context fails fast with an IllegalStateException naming android.content.Context;
        // a non-Context object fails the cast above.
        if (context == null) {
            throw new IllegalStateException(String.valueOf(Context.class.getCanonicalName()).concat(" must be set"));
        }
        RuntimeGraph runtimeGraph = new RuntimeGraph();
        runtimeGraph.baseProvider = Memoizer.memoize(RootFactory.INSTANCE);
        // The graph gets its own ServiceGraph around the same context, so later reassignment of
        // this instance's field does not reach the graph.
        ServiceGraph serviceGraph = new ServiceGraph(context);
        runtimeGraph.contextFactory = serviceGraph;
        IndexedFactory indexedFactory = new IndexedFactory(serviceGraph, 0);
        runtimeGraph.contextBoundProvider = Memoizer.memoize(new BinaryFactory(6, serviceGraph, indexedFactory));
        // contextFactory is read back from the graph, so it must be set first; the factories below
        // all take it.
        ServiceGraph contextFactory = runtimeGraph.contextFactory;
        runtimeGraph.contextBinding = new IndexedFactory(contextFactory, 2);
        ValueProvider indexedProvider = Memoizer.memoize(new IndexedFactory(contextFactory, 1));
        IndexedFactory contextBinding = runtimeGraph.contextBinding;
        // This one object returned by Memoizer.memoize is passed into several slots below, so each
        // consumer gets the same instance.
        ValueProvider sharedProvider = Memoizer.memoize(new BinaryFactory(7, contextBinding, indexedProvider));
        runtimeGraph.sharedProvider = sharedProvider;
        FixedValueFactory fixedValueFactory = new FixedValueFactory(5);
        ServiceGraph contextFactory2 = runtimeGraph.contextFactory;
        TernaryFactory ternaryFactory = new TernaryFactory(contextFactory2, sharedProvider, fixedValueFactory, 6);
        ValueProvider baseProvider = runtimeGraph.baseProvider;
        ValueProvider contextBoundProvider = runtimeGraph.contextBoundProvider;
        // sharedProvider fills both of the last two slots.
        CompositeFactory compositeFactory = new CompositeFactory(baseProvider, contextBoundProvider, ternaryFactory, sharedProvider, sharedProvider);
        WorkerFactory workerFactory = new WorkerFactory();
        workerFactory.contextFactory = contextFactory2;
        workerFactory.boundProvider = contextBoundProvider;
        workerFactory.sharedProvider = sharedProvider;
        workerFactory.ternaryFactory = ternaryFactory;
        workerFactory.baseProvider = baseProvider;
        workerFactory.secondSharedProvider = sharedProvider;
        workerFactory.thirdSharedProvider = sharedProvider;
        InitFactory initFactory = new InitFactory();
        initFactory.baseProvider = baseProvider;
        initFactory.sharedProvider = sharedProvider;
        initFactory.ternaryFactory = ternaryFactory;
        initFactory.secondSharedProvider = sharedProvider;
        // The final provider is built last, after every input it depends on exists, from the
        // composite, worker and init factories.
        runtimeGraph.runtimeProvider = Memoizer.memoize(new TernaryFactory(compositeFactory, workerFactory, initFactory, 5));
        return runtimeGraph;
    }

    public ServiceGraph() {
    }
}
