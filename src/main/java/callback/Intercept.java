package callback;

/**
 * Runs the host Activity's own implementation of the call being forwarded.
 */
public interface Intercept<T> {
    /**
     * Returns the Activity's own result. Void callbacks return null from it.
     */
    T proceed();
}
