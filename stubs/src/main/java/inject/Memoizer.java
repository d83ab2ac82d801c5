// Stand-in for the dependency-injection runtime's caching wrapper.
package inject;

import binding.ValueProvider;

public final class Memoizer {
    /** A provider that asks the factory once and caches its value. */
    public static ValueProvider memoize(ValueFactory factory) {
        return new ValueProvider(factory);
    }
}
