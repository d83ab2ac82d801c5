// Stand-in for the transport scheduler's settings: a clock and the per-priority settings.
package scheduling;

import java.util.Map;

public final class SchedulerSettings {
    public final Object clock;
    public final Map configs;

    public SchedulerSettings(Object clock, Map configs) {
        this.clock = clock;
        this.configs = configs;
    }
}
