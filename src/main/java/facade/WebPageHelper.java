package facade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.common.common.utils.LogUtils;

/**
 * Opens a web page (a privacy policy) in the device's browser; the title is only logged.
 */
public class WebPageHelper {
    private static final String TAG = "COM-WebPageHelper";

    public static void openPage(Activity act, String url, String title) {
        LogUtils.log(TAG, "open " + title + ": " + url);
        try {
            // Without an app for the URL startActivity throws; caught so only a log line is left.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            LogUtils.error(TAG, "no browser for " + url + ": " + e);
        }
    }
}
