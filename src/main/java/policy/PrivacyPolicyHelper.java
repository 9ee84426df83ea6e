package policy;

import android.app.Activity;
import android.text.TextUtils;

import com.common.common.CommonPrefs;
import com.common.common.utils.LogUtils;

import facade.WebPageHelper;

/**
 * Opens the app's privacy policy, whose address the app sets as "privacy_policy_url" in its
 * configuration.
 */
public class PrivacyPolicyHelper {
    private static final String TAG = "COM-PrivacyPolicyHelper";

    public static void gotoPrivacyPolicyStatic(Activity act) {
        String url = CommonPrefs.getString("privacy_policy_url", "");
        // isEmpty also covers null, so nothing opens without a configured address.
        if (TextUtils.isEmpty(url)) {
            LogUtils.warn(TAG, "no privacy_policy_url configured");
            return;
        }
        // The title is the app's label; WebPageHelper only logs it.
        WebPageHelper.openPage(act, url, String.valueOf(act.getApplicationInfo().loadLabel(act.getPackageManager())));
    }
}
