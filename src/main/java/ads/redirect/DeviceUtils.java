package ads.redirect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts for the exchange's request header.
 */
public final class DeviceUtils {
    /** Total RAM in bytes, as read by refreshState (0 when unreadable). */
    private static long memorySize;

    private DeviceUtils() {
    }

    /**
     * Null when the http.agent property is not set.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }

    /** Re-reads the total RAM from /proc/meminfo. */
    public static void refreshState() {
        // If there is no MemTotal line or it fails to parse, the previous value stays.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MemTotal:")) {
                    // For "MemTotal:  3956240 kB", the digits 3956240 times 1024 give 4051189760
                    // bytes.
                    memorySize = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                    return;
                }
            }
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
        }
    }

    /** The connected network's ConnectivityManager type (TYPE_MOBILE 0, TYPE_WIFI 1...); -1 offline. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public static long getMemorySize() {
        return memorySize;
    }

    /** 1 while the screen is on, else 0. */
    public static int getDeviceState(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive() ? 1 : 0;
    }

    public static int dpToPx(Context context, float dp) {
        // 40 dp at density 3.0 is 120 px, and halves round up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
