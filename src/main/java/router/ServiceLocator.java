package router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the optional modules' providers, keyed by their route interface
 * (com.common.route.*). The app and AppInitializer register them; facades look them up on use and
 * get null when a module is absent.
 */
public class ServiceLocator {

    private static final ServiceLocator INSTANCE = new ServiceLocator();

    /**
     * ConcurrentHashMap lets modules register and look up from any thread; a null provider throws
     * NullPointerException.
     */
    private final Map<Class<?>, Object> providers = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    /** The provider registered for the interface, or null when none is. */
    public <T> T getProvider(Class<T> type) {
        // cast passes null through, so an absent module gives null. register's signature keeps a
        // stored provider of its key's type.
        return type.cast(providers.get(type));
    }

    /** Registers the provider for the interface, replacing an earlier one. */
    public <T> void register(Class<T> type, T provider) {
        providers.put(type, provider);
    }
}
