/*
 * Starts a block on a given executor.
 */
package coroutines;

import java.util.concurrent.Executor;

/** Launches work. */
public final class Builders {
    private Builders() {
    }

    /** Runs the block on the dispatcher, for the scope it belongs to. */
    public static void launch(Object scope, Executor dispatcher, Object start, Runnable block, int mask, Object unused) {
        // Only the dispatcher and the block are used; the block runs wherever the executor puts
        // it.
        dispatcher.execute(block);
    }
}
