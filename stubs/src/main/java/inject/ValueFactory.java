// Stand-in for the dependency-injection runtime's factory interface (the transport runtime's graph).
package inject;

public interface ValueFactory {
    Object get();
}
