package app.facade;

import android.app.ActivityManager;
import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtils;

/**
 * Account logoff without a login module: the game has no server account then, only the data it
 * keeps on the device, so logging the account off wipes that data.
 */
public class AccountLogoff {

    private static final String TAG = "COM-AccountLogoff";

    /**
     * 注销账号：清除应用的本地数据
     */
    public static void logoffAccount() {
        LogUtils.info(TAG, "no login module, clearing the app's user data");
        Context context = UserAppHelper.getAppContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system wipes the app's data and kills its process, so nothing after this line can be
        // relied on to run.
        activityManager.clearApplicationUserData();
    }
}
