package com.common.common;

import android.app.Application;
import android.content.Context;

import com.android.volley.VolleySingleton;
import com.common.common.statistic.NdStatisticHelper;
import com.common.common.statistic.StatisticHelper;
import com.common.common.utils.ActivityTracker;

import app.onlineconfig.OnlineConfig;

/**
 * The SDK's Application: hands the context to UserAppHelper, then sets the SDK up and starts the
 * statistics and the remote config sync.
 */
public class UserApp extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, whose first step reads CommonPrefs through UserAppHelper's app
        // context.
        UserAppHelper.getInstance().attachContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A missing or unknown appType meta-data value gives GAME.
        UserAppHelper.setAppType(appTypeOf(CommonPrefs.getString("appType", AppType.GAME.name)));
        UserAppHelper.getInstance().initialize(this);
        UserAppHelper.getInstance().restoreAppInfo();
        ActivityTracker.getInstance(this);
        NdStatisticHelper.preInit(this);
        StatisticHelper.init(this, UserAppHelper.getExecutorService());
        OnlineConfig.init(this, VolleySingleton.getInstance(this).getRequestQueue()).update();
        // Last step: the set-up is marked done only after the remote config update has been
        // started.
        UserAppHelper.markInitialized();
    }

    /**
     * The name of the app type, or null before it is set.
     */
    public static String getAppType() {
        return AppSettings.appType == null ? null : AppSettings.appType.name;
    }

    private static AppType appTypeOf(String name) {
        // GAME is the fallback, so it needs no entry here.
        for (AppType type : new AppType[]{AppType.SDK, AppType.COCOS_GAME_APP}) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return AppType.GAME;
    }
}
