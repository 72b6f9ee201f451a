package eu.aldedor.mobility.android.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is needed in order to instantiate a single instance of {@link ExecutorService}
 *
 */
public class ExecutorProvider {
    public static ExecutorService executor;

    /**
     * Lazily creates one single-thread executor, so the tasks it is given run one at a time in
     * submission order.
     */
    public static ExecutorService getExecutor() {
        if ( executor == null )
            executor = Executors.newSingleThreadExecutor();

        return executor;
    }
}
