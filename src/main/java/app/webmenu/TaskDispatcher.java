/*
 * One process-wide single-thread executor: submitted tasks run one after another in submit order,
 * so a slow task delays the ones behind it.
 */
package app.webmenu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted work on one background thread.
 */
public final class TaskDispatcher {
    private static final TaskDispatcher instance = new TaskDispatcher();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskDispatcher getInstance() {
        return instance;
    }

    public void submit(Runnable task) {
        // The returned Future is dropped, so an exception thrown by a task stays inside it and is
        // never reported.
        executor.submit(task);
    }
}
