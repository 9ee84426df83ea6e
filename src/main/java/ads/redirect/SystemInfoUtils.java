package ads.redirect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The app's identity for the exchange's request header.
 */
public final class SystemInfoUtils {

    private SystemInfoUtils() {
    }

    /** Hex MD5 of the app's first signing certificate; "" when it has none. */
    public static String getAppSignature(Context context) {
        // Any failed lookup, such as an unknown package, also yields "".
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // This is the MD5 of the certificate's hex text from toCharsString, not of its raw
            // bytes, so it matches only digests computed the same way.
            return CryptoUtil.digest(signatures[0].toCharsString());
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
            return "";
        }
    }

    /** The id sent as tc before the exchange has answered with one: none yet, 0. */
    public static long getServiceId(Context context) {
        return 0L;
    }
}
