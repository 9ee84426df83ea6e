package ads.redirect;

/**
 * A task whose failures go to onError instead of the thread; onComplete always runs last.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public void run() {
        // Catches Throwable, Errors included. onComplete runs even when onError throws, and that
        // exception then propagates.
        try {
            execute();
        } catch (Throwable t) {
            onError(t);
        } finally {
            onComplete();
        }
    }

    public abstract void execute() throws Exception;

    public abstract void onError(Throwable t);

    public abstract void onComplete();
}
