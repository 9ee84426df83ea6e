/*
 * Holds one main-thread Handler, created on first use, and one cached pool of worker threads.
 * postToMain, postToWorker and execute route tasks to them.
 */
package ads.redirect;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a worker pool and posts results to the main thread.
 */
public final class AsyncExecutor {
    public static Handler handler;
    /**
     * The cached pool reuses idle threads and creates new ones on demand. Marking them daemon
     * keeps them from holding the JVM open.
     */
    private static final ExecutorService worker = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "net-ad-worker");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncExecutor() {
    }

    /**
     * synchronized so that concurrent first callers create only one Handler.
     */
    public static synchronized void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void postToMain(Runnable runnable) {
        ensureHandler();
        handler.post(runnable);
    }

    public static void postToWorker(Runnable runnable) {
        worker.execute(runnable);
    }

    public static void execute(Runnable runnable) {
        postToWorker(runnable);
    }
}
