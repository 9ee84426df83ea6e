package app.onlineconfig;

/**
 * Public access to the remote config's cached parameters.
 */
public final class RemoteConfig {

    /**
     * The cached value of a parameter, "" when it has none.
     */
    public static String getValue(String key) {
        // Reads only the cache and never waits for a fetch.
        return OnlineConfig.getCachedParam(key);
    }
}
