package ads.redirect;

import com.common.common.CommonPrefs;

/**
 * Reads build settings from the app's configuration.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * The comma-separated fields of a setting; for HOST_FOR_ADX: base URL, pkey and key.
     */
    public static String[] readBuildConfigFields(String name) {
        // An empty or missing setting gives {""}, one empty field, not an empty array; trailing
        // empty fields are dropped.
        return CommonPrefs.getString(name, "").split(",");
    }
}
