/*
 * Supplies the executor that background work runs on.
 */
package coroutines;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Where launched work runs. */
public final class Dispatchers {
    /**
     * A cached pool starts threads as tasks arrive and reuses idle ones; every thread is named
     * sdk-background.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "sdk-background");
        // Daemon threads do not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    });

    private Dispatchers() {
    }

    /** Background threads, for network and other blocking work. */
    public static Executor getIO() {
        return background;
    }
}
