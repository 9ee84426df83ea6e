package facade;

import com.common.common.utils.PreferenceStore;

import java.util.UUID;

/**
 * A stable id for this install: a random UUID made on the first call and kept in the
 * preferences.
 */
public class DeviceIdProvider {

    private static final String KEY = "COM_STABLE_ID";

    private DeviceIdProvider() {
    }

    /**
     * Synchronized so two first calls can't store two different ids. The id lasts until the
     * preferences are cleared.
     */
    public static synchronized String getId() {
        PreferenceStore store = PreferenceStore.getInstance();
        String id = store.readString(KEY, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            store.writeString(KEY, id);
        }
        return id;
    }
}
