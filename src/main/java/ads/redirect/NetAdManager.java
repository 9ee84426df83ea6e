package ads.redirect;

/**
 * The native ad SDK's manager. The area's code reaches it where it logs.
 */
public final class NetAdManager {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final NetAdManager INSTANCE = new NetAdManager();

    private NetAdManager() {
    }

    public static NetAdManager getInstance() {
        return INSTANCE;
    }
}
