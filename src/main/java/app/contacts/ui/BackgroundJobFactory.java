/*
 * Holds one behaviour switch, the type given to the constructor, which picks what provide and
 * currentTime do. provide returns a single-thread executor wrapper for type 4. For every other
 * type it returns scheduler settings with one timing config for each of three job priorities.
 * currentTime reads time since boot for type 6 and wall-clock time otherwise. The scheduler
 * settings get a fresh type-7 instance as their clock, so that clock reads wall-clock time.
 */
package app.contacts.ui;

import android.os.SystemClock;

import billing.BillingResponse;
import billing.ResultListener;
import inject.InstanceProvider;
import runtime.SafeExecutor;
import scheduling.ConstraintFlag;
import scheduling.PriorityConfig;
import scheduling.SchedulerSettings;
import transport.JobPriority;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

public final class BackgroundJobFactory implements ResultListener, InstanceProvider {
    /**
     * Fixed at construction; it selects the branch taken in both provide and currentTime.
     */
    public final int type;

    public BackgroundJobFactory(int type) {
        this.type = type;
    }

    // Type 4 supplies a single-thread executor, any other type the per-priority scheduler settings
    @Override
    public Object provide() {
        switch (type) {
            case 4:
                return new SafeExecutor(Executors.newSingleThreadExecutor());
            default:
                {
                    // Type 7 is not 6, so currentTime on this clock returns
                    // System.currentTimeMillis.
                    BackgroundJobFactory clock = new BackgroundJobFactory(7);
                    HashMap map = new HashMap<>();
                    JobPriority defaultPriority = JobPriority.DEFAULT;
                    Set flags = Collections.EMPTY_SET;
                    if (flags == null) {
                        throw new NullPointerException("Null flags");
                    }
                    // Default priority: durations of 30000 ms (30 s) and 86400000 ms (24 h), with
                    // no constraint flags.
                    map.put(defaultPriority, new PriorityConfig(30000L, 86400000L, flags));
                    JobPriority highestPriority = JobPriority.HIGHEST;
                    if (flags == null) {
                        throw new NullPointerException("Null flags");
                    }
                    // Highest priority uses 1000 ms in place of 30000 ms and keeps the same 24 h
                    // second value.
                    map.put(highestPriority, new PriorityConfig(1000L, 86400000L, flags));
                    JobPriority lowestPriority = JobPriority.VERY_LOW;
                    if (flags == null) {
                        throw new NullPointerException("Null flags");
                    }
                    ConstraintFlag[] idleFlags = {ConstraintFlag.DEVICE_IDLE};
                    // The lowest priority gets an unmodifiable set that holds only DEVICE_IDLE.
                    Set idleFlagSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(idleFlags)));
                    if (idleFlagSet == null) {
                        throw new NullPointerException("Null flags");
                    }
                    map.put(lowestPriority, new PriorityConfig(86400000L, 86400000L, idleFlagSet));
                    // The map gets only DEFAULT, HIGHEST and VERY_LOW, so this throws if
                    // JobPriority declares any other constant.
                    if (map.keySet().size() < JobPriority.values().length) {
                        throw new IllegalStateException("Not all priorities have been configured");
                    }
                    new HashMap<>();
                    return new SchedulerSettings(clock, map);
                }
        }
    }

    /**
     * Billing results are ignored by this class.
     */
    @Override
    public void onResult(BillingResponse billingResult) {
    }

    // Type 6 counts time since boot, other types use wall-clock time
    public long currentTime() {
        switch (type) {
            case 6:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }
}
