package consent;

/**
 * Result of a consent-info update: whether the request comes from the EEA, or why it failed.
 */
public interface ConsentInfoCallback {
    void onUpdated(boolean isLocationInEU);

    /**
     * reason tells why the consent-info update failed.
     */
    void onFailed(String reason);
}
