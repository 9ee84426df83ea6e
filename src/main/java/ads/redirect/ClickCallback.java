package ads.redirect;

/**
 * Told when a click starts being handled and how it ended.
 */
public interface ClickCallback {
    void onStart();

    /**
     * From ResultReporter, msg is the resolved URL on success, and otherwise the failure reason or
     * the exception message.
     */
    void onFinish(boolean success, String msg);
}
