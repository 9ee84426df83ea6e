/*
 * Central application helper reached through a lazily created singleton. initialize stores the
 * Application, sets up logging and channel data, may configure request encryption, and registers a
 * Volley interceptor that reports each request's start, success and failures to
 * RequestStatisticHelper by host name. attachContext later stores the context that the
 * getAppContext-based calls need, while the preference, device and logging helpers find the
 * Application through getApplication and so need initialize to have run first. Static flags hold
 * the exiting and started state, and a launch-task map, persisted per task unless marked
 * always-execute, drives allLaunchTasksFinished. Many of the remaining static methods delegate to
 * utility singletons.
 */
package com.common.common;

import facade.DebugChecker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.RequestIntercepter;
import com.android.volley.VolleySingleton;
import com.common.common.net.HostProvider;
import com.common.common.net.NetworkStatusHelper;
import com.common.common.statistic.RequestStatisticHelper;
import com.common.common.statistic.StatisticHelper;
import com.common.common.utils.ActivityTracker;
import com.common.common.utils.AdSourceHelper;
import com.common.common.utils.AnalyticsEvents;
import com.common.common.utils.AppInfoManager;
import com.common.common.utils.AppPackageUtils;
import com.common.common.utils.ChannelInfo;
import com.common.common.utils.CommonUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.ExecutorHolder;
import com.common.common.utils.InstallInfo;
import com.common.common.utils.LogUtils;
import com.common.common.utils.NetworkInfo;
import com.common.common.utils.ParseUtils;
import com.common.common.utils.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class UserAppHelper {
    public static String appChannel;
    /**
     * Static, so one flag for the whole process: exitApp sets it and resetExiting clears it, and
     * isExiting and saveAppInfo read it.
     */
    protected static boolean exiting = false;
    // app是否已经开始运行
    protected static boolean appStarted = false;
    /**
     * Set only by markInitialized and never reset within this class.
     */
    private static boolean initialized;
    /**
     * Holds the class name of the last non-null activity passed to setCurrentActivity, or empty if
     * none has been passed yet.
     */
    public static String currentActivityName = "";
    private List<Callback> callbacks;
    protected boolean ready;

    /**
     * Also returns true while getApplication is null, so before initialize has stored an
     * Application, code that checks this behaves as if the app were shutting down.
     */
    public static boolean isExiting() {
        if (getApplication() == null) {
            return true;
        }
        return exiting;
    }

    private Application application = null;

    private boolean enabled = true;
    private boolean paused = false;
    protected Context appContext = null;
    private static volatile UserAppHelper instance;
    /**
     * Maps task name to finished state; an entry exists only after registerLaunchTask, and
     * onLaunchTaskComplete can add one for an unregistered name.
     */
    private Map<String, Boolean> launchTasks = new HashMap<>();
    /**
     * Guards restoreAppInfo so the restore runs at most once for this instance.
     */
    protected boolean restored = false;

    public static void markInitialized() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Double-checked locking: the volatile field makes the second null check inside the lock see a
     * write from another thread, so only one instance is built even when the first calls race.
     */
    public static UserAppHelper getInstance() {
        if (instance == null) {
            synchronized (UserAppHelper.class) {
                if (instance == null) {
                    instance = new UserAppHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Selects how the debug state is decided: 1 returns the stored "COM-game-debug" preference as
     * is (any int), 2 returns 1 only if DebugChecker reports a debuggable build, and 3 returns 1
     * only when both the stored value is 1 and the build is debuggable. Any other level yields 0.
     * For example, level 3 with a stored 1 on a non-debuggable build gives 0.
     */
    public static int getDebugLevel(int debugLevel) {
        int result = 0;
        switch (debugLevel) {
            case 1:
                result = getConfigInt("COM-game-debug", 0);
                break;
            case 2:
                if (DebugChecker.isDebuggable()) {
                    result = 1;
                }
                break;
            case 3:
                // Unlike level 1, only a stored value of exactly 1 counts here, so a stored 2 is
                // treated as off.
                boolean isFromDebug = getConfigInt("COM-game-debug", 0) == 1;
                if (isFromDebug && DebugChecker.isDebuggable()) {
                    result = 1;
                }
                break;
        }
        LogUtils.info(
                "COM-UserAppHelper", "getAppDebugStatic---debugLevel:"
                        + debugLevel + ",result:" + result
        );
        return result;
    }

    public static void setDebugLevel(int debug) {
        LogUtils.info(
                "COM-UserAppHelper",
                "setAppDebugStatic---debug:" + debug
        );
        // Writes the same key that levels 1 and 3 of getDebugLevel read, so the change takes
        // effect on the next call there.
        setIntPreference("COM-game-debug", debug);
    }

    @Deprecated
    public static String getWifiName(final Context context) {
        return CommonUtils.getWifiName(context);
    }

    private void initApisixEncryption() {
        // The config value is parsed with 1 as the fallback passed to ParseUtils.parseInt, so
        // encryption stays on unless the parsed value differs from 1.
        boolean isEnable = ParseUtils.parseInt(CommonConfig.getOnlineConfigParams("enable_apisix_encrypt"), 1) == 1;
        if (isEnable) {
            // The three stored credentials default to empty strings, and the API host comes from
            // HostProvider at call time.
            VolleySingleton.initEncryptionData(CommonPrefs.getString("APISIX_APPID", ""),
                    CommonPrefs.getString("APISIX_KEY", ""),
                    CommonPrefs.getString("APISIX_PUBLIC_KEY", ""),
                    HostProvider.getInstance().getApiHost());
        }
    }

    /**
     * Steps run in sequence on each call: logging is initialised with the application first, then
     * channel data, AppInitializer and the encryption setup, and the network interceptor is
     * registered last. Calling it again re-runs every step and registers another interceptor.
     */
    public void initialize(Application _application) {
        application = _application;
        LogUtils.init(application);

        ChannelInfo.getInstance().init(application);

        AppInitializer.INSTANCE.init();

        initApisixEncryption();

        VolleySingleton.registerIntercepter(new RequestIntercepter() {
            @Override
            public boolean isNetworkReachable() {
                // Always reports the network as reachable, so reachability is never the reason a
                // request is held back here.
                return true;
            }

            @Override
            public boolean isRequestOnIntercept(String reqUrl) {
                // Returns true only when statistics are active and the request's host appears in
                // the white list. For example, a request to a white-listed host is flagged, while
                // a "remotecfg" request whose URL contains "appUpgrade" returns false before the
                // list is checked.
                boolean isOnIntercept = false;
                if (RequestStatisticHelper.getInstance().shouldStatistic()) {
                    //获取请求的host
                    String host = HostProvider.getInstance().getHostName(reqUrl);
                    List<String> requestHostList = RequestStatisticHelper.getInstance().getBizIdWhiteList();
                    // 远程配置中的升级请求不拦截
                    if (host != null && host.equals("remotecfg")) {
                        LogUtils.info("COM-UserAppHelper", "CONFIG URL = " + reqUrl);
                        if (reqUrl.contains("appUpgrade")) {
                            return false;
                        }
                    }
                    if (host != null && requestHostList.contains(host)) {
                        isOnIntercept = true;
                    }
                }
                return isOnIntercept;
            }

            @Override
            public void networkOnStart(String url, String path) {
                String host = HostProvider.getInstance().getHostName(url);
                // The null or empty host is replaced by an empty string so the statistics helper
                // always gets a non-null host; the other callbacks below do the same.
                if (TextUtils.isEmpty(host)) {
                    host = "";
                }
                RequestStatisticHelper.getInstance().onRequestStart(url, host, path);
            }

            @Override
            public void networkOnSuccess(String url, String path, int timeDiff) {
                String host = HostProvider.getInstance().getHostName(url);
                if (TextUtils.isEmpty(host)) {
                    host = "";
                }
                RequestStatisticHelper.getInstance().onRequestSuccess(url, host, path, timeDiff);
            }

            @Override
            public void networkOnFail(String url, String path, String failReason, int timeDiff) {
                String host = HostProvider.getInstance().getHostName(url);
                if (TextUtils.isEmpty(host)) {
                    host = "";
                }
                RequestStatisticHelper.getInstance().onRequestError(url, host, failReason, path, timeDiff);
            }

            @Override
            public void networkOnCodeFail(String url, String path, String exceptionShortMessage, String exceptionCause, int responseCode) {
                String host = HostProvider.getInstance().getHostName(url);
                if (TextUtils.isEmpty(host)) {
                    host = "";
                }
                // The numeric response code is passed as a string, the message and cause are
                // joined as "message: cause", and the time difference is always 0 here because
                // this callback receives none.
                RequestStatisticHelper.getInstance().onStatusCodeError(url, host, String.valueOf(responseCode), exceptionShortMessage + ": " + exceptionCause, path, 0);
            }

            @Override
            public void networkOnTimeoutFail(String url, String path, String failReason, int timeDiff) {
                String host = HostProvider.getInstance().getHostName(url);
                if (TextUtils.isEmpty(host)) {
                    host = "";
                }
                RequestStatisticHelper.getInstance().onRequestTimeout(url, host, path, timeDiff);
            }
        });
    }

    public static Application getApplication() {
        // Null until initialize has run on the singleton, which is what the Application-based
        // helpers below depend on.
        return getInstance().application;
    }

    /**
     * Collects the pid of each running process whose name equals this package name, then kills
     * each non-zero one. A null context, or a null or empty process list, does nothing, and any
     * exception is printed and swallowed.
     */
    public static void killAppProcesses(Context context) {
        try {
            if (context != null) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
                Iterator<ActivityManager.RunningAppProcessInfo> processIt = processList == null || processList.isEmpty() ? null : processList
                        .iterator();
                if (processIt != null) {
                    // Pids are gathered first and killed after the loop, so the process list is
                    // fully walked before any process is ended.
                    List<Integer> pids = new ArrayList<>();
                    String packageName = context.getPackageName();
                    while (processIt.hasNext()) {
                        ActivityManager.RunningAppProcessInfo processInfo = processIt
                                .next();
                        if (processInfo.processName.equals(packageName)) {
                            pids.add(processInfo.pid);

                        }
                    }
                    for (Integer pid : pids) {
                        if (pid != 0) {
                            LogUtils.info(
                                    "COM-BaseActivity", "killProcess：" + pid
                            );
                            android.os.Process.killProcess(pid);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void resetExiting(){
        exiting = false;
    }

    /**
     * Order matters: resources are released and close events are sent while the app is still
     * running, then the exiting flag is set so saveAppInfo skips work. If the calling process is
     * among those killed, System.exit is not reached; otherwise it ends the current process.
     */
    public void exitApp() {
        logMessage("app exit..");
        getInstance().releaseResources();
        CommonConfig.onEvent("app", "app_close");
        CommonConfig.onNewEvent("app_close");
        AnalyticsEvents.noopInit(getApplication());
        exiting = true;

        killAppProcesses(this.getApplication());
        System.exit(0);
    }

    /**
     * A null activity leaves the previous name in place rather than clearing it.
     */
    public void setCurrentActivity(Activity activity) {
        if (activity != null) {
            currentActivityName = activity.getClass().getName();
        }
    }

    public void releaseResources() {
        AppInfoManager.getInstance().release(getApplication());
    }

    public static Context getAppContext() {
        return getInstance().appContext;
    }

    /**
     * Logs the start message only on the first call in the process, since appStarted is static and
     * never reset, but replaces the stored context on every call.
     */
    public void attachContext(Context context) {
        if (!appStarted) {
            logMessage("app started...");
            appStarted = true;
        }
        this.appContext = context;
    }

    public void notifyCallbacks() {
        if (callbacks != null) {
            for (Callback cb : callbacks) {
                if (cb != null) {
                    cb.run();
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Skipped while exiting and also before initialize, because isExiting returns true when no
     * Application is stored.
     */
    public void saveAppInfo() {
        if (!isExiting()) {
            AppInfoManager.getInstance().saveAppInfo(getApplication());
            logMessage("保存应用信息了");
        }
    }

    public void restoreAppInfo() {
        if (!restored) {
            AppInfoManager.getInstance().restoreAppInfo(getApplication());
            restored = true;
            logMessage("还原应用信息了");
        }
    }

    public boolean isRestored() {
        return restored;
    }

    /**
     * Unless the task is marked always-execute, its finished state is read from the persisted
     * "dbt_launcher_task_" + name flag, so a task finished on an earlier launch counts as done at
     * once. Always-execute tasks start unfinished on every registration, and registering the same
     * name again overwrites its state.
     */
    public void registerLaunchTask(String taskName, boolean isLaunchTaskAlwaysExecute) {
        boolean isFinished = false;
        if (!isLaunchTaskAlwaysExecute) {
            isFinished = PreferenceStore.getInstance().getBoolean(getApplication(), "dbt_launcher_task_" + taskName, false);
        }
        launchTasks.put(taskName, isFinished);
        logInfo("COM-UserAppHelper", "注册启动任务(任务名称:" + taskName + ",是否每次启动任务:" + isLaunchTaskAlwaysExecute + ",是否完成:" + isFinished + ")");
    }

    public void onLaunchTaskComplete(String taskName, boolean isLaunchTaskAlwaysExecute) {
        // A task already marked finished returns early, so repeated completion calls neither
        // rewrite the preference nor log again.
        if (launchTasks.containsKey(taskName) && launchTasks.get(taskName)) {
            return;
        }
        launchTasks.put(taskName, true);
        if (!isLaunchTaskAlwaysExecute) {
            // Persisting only for tasks that are not always-execute matches registerLaunchTask,
            // which reads this key only for those tasks.
            PreferenceStore.getInstance().putBoolean(getApplication(), "dbt_launcher_task_" + taskName, true);
        }

        logInfo("COM-UserAppHelper", "启动任务通知完成(任务名称:" + taskName + ",是否每次启动任务:" + isLaunchTaskAlwaysExecute + ")");
    }

    /**
     * An empty map counts as finished. Otherwise the first unfinished entry ends the check with
     * false; since HashMap order is unspecified, which unfinished task gets logged can vary when
     * several are pending.
     */
    public boolean allLaunchTasksFinished() {
        if (launchTasks.size() == 0) {
            logInfo("COM-UserAppHelper", "没有注册启动任务");
            return true;
        }

        for (Map.Entry<String, Boolean> entry : launchTasks.entrySet()) {
            // A null value is treated as unfinished as well.
            if (!(entry.getValue() != null && entry.getValue())) {
                if (entry.getKey() != null) {
                    logInfo("COM-UserAppHelper", "启动任务未完成(taskName:" + entry.getKey() + ")");
                }
                return false;
            }
        }
        return true;
    }

    public interface Callback {
        void run();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /*=========================
     * App
     ========================*/
    @Deprecated
    public static void handleIntent(android.content.Intent intent) {
        AppInfoManager.getInstance().handleIntent(intent);
    }

    @Deprecated
    public static String getAppInfoJson() {
        return AppInfoManager.getInstance().getAppInfoJson();
    }

    @Deprecated
    public static void removeAppInfo(String name) {
        AppInfoManager.getInstance().removeAppInfo(name);
    }

    @Deprecated
    public static Map<String, Object> getAppInfoMap(String name) {
        return AppInfoManager.getInstance().getAppInfoMap(name);
    }

    @Deprecated
    public static void setStatisticsEnabled(boolean enabled) {
        StatisticHelper.setEnabled(enabled);
    }

    /**
     * Writes the shared AppSettings field that getAppName and getAppType read, so the app type
     * must be set before those calls.
     */
    public static void setAppType(AppType appType) {
        AppSettings.appType = appType;
    }

    /*=========================
     * Log
     ========================*/

    @Deprecated
    public static void logInfo(String tag, String logStr) {
        LogUtils.info(tag, logStr);
    }

    @Deprecated
    public static void logError(String logStr) {
        LogUtils.warn("COM-UserAppHelper", logStr);
    }

    @Deprecated
    public static void logWarning(String tag, String logStr) {
        LogUtils.warn(tag, logStr);
    }

    @Deprecated
    public static void logMessage(String logStr) {
        LogUtils.info("COM-UserAppHelper", logStr);
    }

    @Deprecated
    public static boolean isLogEnabled() {
        return LogUtils.isEnabled();
    }

    @Deprecated
    public static void setDebugLog(boolean enabled) {
        CommonUtils.setDebugLog(enabled);
    }

    /*=========================
     * Preference
     ========================*/
    @Deprecated
    public static void saveString(Context context, String key, String value) {
        PreferenceStore.getInstance().putString(context, key, value);
    }

    @Deprecated
    public static void saveBoolean(Context context, String key, boolean value) {
        PreferenceStore.getInstance().putBoolean(context, key, value);
    }

    @Deprecated
    public static void setBoolean(String key, boolean value) {
        PreferenceStore.getInstance().putBoolean(getApplication(), key, value);
    }

    @Deprecated
    public static boolean getBoolean(String key, boolean defValue) {
        return PreferenceStore.getInstance().getBoolean(getApplication(), key, defValue);
    }

    @Deprecated
    public static void removePreference(Context context, String prefName) {
        PreferenceStore.getInstance().remove(context, prefName);
    }

    @Deprecated
    public static void clearPreference(Context context, String prefName) {
        PreferenceStore.getInstance().clear(context, prefName);
    }

    @Deprecated
    public static void clearPreferenceKey(String prefKey) {
        PreferenceStore.getInstance().clearKey(prefKey);
    }

    @Deprecated
    public static void setIntPreference(String id, int value) {
        // Like the other preference helpers without a Context parameter, this uses getApplication
        // and so needs initialize to have run first.
        PreferenceStore.getInstance().putInt(getApplication(), id, value);
    }

    @Deprecated
    public static void setConfig(String id, String value) {
        PreferenceStore.getInstance().putString(getApplication(), id, value);
    }

    @Deprecated
    public static String getConfigString(String id, String defValue) {
        return PreferenceStore.getInstance().getString(getApplication(), id, defValue);
    }

    @Deprecated
    public static int getConfigInt(String id, int defValue) {
        // Returns defValue when the key has no stored value; getDebugLevel and
        // getCertificationInfo rely on this for their defaults.
        return PreferenceStore.getInstance().getInt(getApplication(), id, defValue);
    }

    @Deprecated
    public boolean isPreference(String key) {
        return CommonUtils.isPreference(getApplication(), key);
    }

    /*=========================
     * Device
     ========================*/
    @Deprecated
    public static String getDeviceOaid() {
        return CommonUtils.getOaid();
    }

    @Deprecated
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        return DevicesUtils.getMacAddress(context);
    }

    @Deprecated
    public static String getDeviceSerial(Context context) {
        return DevicesUtils.getMacAddress(context);
    }

    @Deprecated
    public static String getDeviceIp(Context context) {
        return NetworkInfo.getInstance().getIpAddress(context);
    }

    @Deprecated
    public static String getDeviceInfo(boolean debug) {
        return DevicesUtils.getOrCreateDeviceId(debug);
    }

    @Deprecated
    public static String getDeviceSdkVersion() {
        return DevicesUtils.getSdkVersion();
    }

    @Deprecated
    public static String getDeviceLanguage() {
        return DevicesUtils.getLanguage2(getApplication());
    }

    @Deprecated
    public static String getDeviceTimezone() {
        return DevicesUtils.getTimeZoneName(getApplication());
    }

    @Deprecated
    public static String getDeviceUuid() {
        return DevicesUtils.getStableId();
    }

    @Deprecated
    public static boolean isRooted() {
        return DevicesUtils.isRooted();
    }

    @Deprecated
    public static String getSimOperator() {
        return ChannelInfo.getInstance().getSimOperator();
    }

    @Deprecated
    public static String getDeviceToken() {
        return AdSourceHelper.getDeviceToken(getApplication());
    }

    @Deprecated
    public static String getDeviceOs() {
        return DevicesUtils.getOsVersion();
    }

    @Deprecated
    public static String getDeviceAbi() {
        return DevicesUtils.getCpuAbiList();
    }

    @Deprecated
    public static String getPushToken() {
        return CommonUtils.getPushToken(getApplication());
    }

    public static String getMarketChannel() {
        return AdSourceHelper.getInstance().getMarketChannel();
    }

    /*=========================
     * App
     ========================*/
    @Deprecated
    public static String getAppVersionName(Context context) {
        return AppPackageUtils.getVersionName(context);
    }

    @Deprecated
    public static String getAppSign() {
        return AdSourceHelper.getAppSign(getApplication());
    }

    @Deprecated
    public static Uri getFileUri(Context context, File file) {
        return AppPackageUtils.getFileUri(context, file);
    }

    @Deprecated
    public static boolean isAppInstalled(Context context, String packageName) {
        return InstallInfo.getInstance().isAppInstalled(context, packageName);
    }

    @Deprecated
    public static int getApkVersionCode(Context context, File f) {
        return InstallInfo.getInstance().getApkVersionCode(context, f);
    }

    public static boolean isHuaweiAdsEnabled() {
        String channel = ChannelInfo.getInstance().getChannel();
        // Only when the channel string contains this fixed substring does the stored "HWAds" flag
        // count, with false as its default; every other channel gives false. A null channel would
        // throw here, since contains is called on it directly.
        if (channel.contains("huawei")) {
            return CommonPrefs.getBoolean("HWAds", false);
        } else {
            return false;
        }
    }

    @Deprecated
    public static String getAppKey() {
        return AdSourceHelper.getAppKey(getApplication());
    }

    public static String getAppName() {
        // Reads the name of the AppType stored by setAppType; with no type set this throws on the
        // null reference.
        return AppSettings.appType.name;
    }

    public static AppType getAppType() {
        return AppSettings.appType;
    }

    public static String getAppId() {
        return AdSourceHelper.getInstance().getAppId();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getChannel() {
        return ChannelInfo.getInstance().getChannel();
    }

    public static String getOriginalChannel() {
        return ChannelInfo.getInstance().getOriginalChannel();
    }

    /**
     * Epoch ms of the first open on this install.
     */
    public static long getInstallTime() {
        // Uses the context from attachContext, not the Application, so it needs attachContext to
        // have run first.
        return InstallInfo.getInstance().getFirstOpenTime(getAppContext());
    }

    /**
     * The OpenGL ES version the device supports, as ConfigurationInfo.reqGlEsVersion.
     */
    public static int getGlVersion() {
        // Needs attachContext first, since a null app context throws here. The returned int packs
        // the major version in the upper 16 bits and the minor in the lower, so 0x00030002 means
        // 3.2.
        ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion;
    }

    /*=========================
     * Attribution
     ========================*/
    public static String getAfId() {
        return AdSourceHelper.getAfId(getAppContext());
    }

    public static String getAfSource() {
        return AdSourceHelper.getMedia(getAppContext());
    }

    public static String getAfCampaign() {
        return AdSourceHelper.getCampaign(getAppContext());
    }

    public static String getAfSite() {
        return AdSourceHelper.getSiteId(getAppContext());
    }

    public static boolean isFeatureEnabled() {
        return AppSettings.featureEnabled;
    }

    @Deprecated
    public static long getCacheSize() {
        return InstallInfo.getInstance().getCacheSize(getApplication());
    }

    /*=========================
     * Network
     ========================*/
    @Deprecated
    public static String getNetworkName(Context ctx) {
        return NetworkStatusHelper.getInstance().getNetworkStatus(ctx);
    }

    @Deprecated
    public static String getNetworkType() {
        return ChannelInfo.getInstance().getChannel();
    }

    @Deprecated
    public static String getNetworkCarrier() {
        return ChannelInfo.getInstance().getChannel();
    }

    @Deprecated
    public static String getUserId() {
        return AdSourceHelper.getUserId(getApplication());
    }

    @Deprecated
    public static void reportError(String errorInfo) {
        CommonConfig.reportError(getApplication(), errorInfo);
    }

    @Deprecated
    public static ExecutorService getExecutorService() {
        // The executor comes from ExecutorHolder keyed by the app name, so callers with the same
        // AppType name get the same holder.
        return ExecutorHolder.getInstance(getAppName()).getExecutor();
    }

    @Deprecated
    public static Activity getTopActivity() {
        return ActivityTracker.getInstance(getApplication()).getTopActivity();
    }

    @Deprecated
    public static List<Activity> getActivities() {
        return ActivityTracker.getInstance(getApplication()).getActivities();
    }

    @Deprecated
    public static boolean isAppForeground() {
        return ActivityTracker.getInstance(getApplication()).isAppForeground();
    }

    public static int getCertificationInfo() {
        // -2 is returned when no certification state has been stored yet, which lets callers tell
        // "never set" apart from any stored state.
        int defaultValue = -2;
        return getConfigInt("DBTCertificationInfo", defaultValue);
    }

    public static void setCertificationInfo(int state) {
        // Writes the same key getCertificationInfo reads, so the stored state replaces the -2
        // default from then on.
        setIntPreference("DBTCertificationInfo", state);
    }
}
