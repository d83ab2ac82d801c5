// Stand-in for the transport scheduler's per-priority settings: delays in ms and constraints.
package scheduling;

import java.util.Set;

public final class PriorityConfig {
    public final long delta, maxAllowedDelay;
    public final Set flags;

    public PriorityConfig(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }
}
