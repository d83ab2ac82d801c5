// Stand-in for the transport runtime's executor wrapper: runs tasks on the executor it is given.
package runtime;

import java.util.concurrent.Executor;

public final class SafeExecutor implements Executor {
    public final Executor executor;

    public SafeExecutor(Executor executor) {
        this.executor = executor;
    }

    /**
     * Passes the task on unwrapped; the transport runtime's SafeLoggingExecutor wraps it to catch
     * and log its exceptions.
     */
    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
