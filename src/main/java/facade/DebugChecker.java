package facade;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.common.common.UserAppHelper;

/**
 * Whether the app is built debuggable (android:debuggable, set by debug builds).
 */
public class DebugChecker {

    private DebugChecker() {
    }

    public static boolean isDebuggable() {
        Context context = UserAppHelper.getAppContext();
        // False while no app context is set.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
