/*
 * Implements GDPRProvider with two consent paths. When the online "use_ump_gdpr" value is not 0
 * and the manifest has an AdMob app id, most queries and both flows go to UmpHelper; otherwise the
 * manager runs its own dialog chain. The launcher flow requests consent info and, for an EEA user
 * who needs a dialog, shows the check page (page 1) or the style-two page (page 4); declining
 * moves to the fallback page (2) and then to the partner list (3). Each page is posted to the UI
 * thread as a Runnable task. The tasks and callbacks reach back through the public static helpers,
 * which share the delegates, inAppState, requestType and the dialog-showing flag.
 */
package app.privacy;

import facade.WebPageHelper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.CommonConfig;
import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;
import com.common.common.net.NetworkUtils;
import com.common.common.statistic.StatisticHelper;
import com.common.common.utils.LogUtils;
import com.common.common.utils.ParseUtils;
import com.common.game.GameHelper;
import com.common.route.privacy.GDPRDelegate;
import com.common.route.privacy.GDPRProvider;
import com.common.route.privacy.NewGDPRDelegate;
import com.common.route.privacy.UmpResultListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.GDPRHelper;
import com.google.ads.consent.UmpHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import consent.ConsentInfoCallback;
import consent.GdprStateManager;

import gdpr.BaseGdprPage;
import gdpr.Gdpr4Page;
import gdpr.GdprPage;

import policy.PrivacyPolicyHelper;

public class GdprManager implements GDPRProvider {

    /**
     * -1 means the online "use_ump_gdpr" value has not been read yet. isUseUmp fills it on its
     * first call and never reads it again, so a later config change has no effect on this
     * instance.
     */
    private int useUmpState = -1;

    /**
     * Stays true until isUseUmp checks the manifest on that same first call. A false value forces
     * the manager's own dialogs even when the config asks for UMP.
     */
    private boolean hasAdsAppId = true;

    /**
     * A weak reference, so the manager does not keep an Activity alive. resolveContext replaces a
     * cleared reference with the application context.
     */
    private WeakReference<Context> contextRef;

    /**
     * Set at the end of showGDPRInLauncher on every path past the null-context and UMP checks. The
     * dialog callbacks read it through getLauncherDelegate to report the saved choice.
     */
    private NewGDPRDelegate launcherDelegate;
    /**
     * inAppDelegate and inAppState are stored by showGDPRInApp just before the partner list opens.
     * inAppState is passed back unchanged as the first argument of each in-app onComplete.
     */
    private NewGDPRDelegate inAppDelegate;
    /**
     * Holds "FROM_LAUNCHER" or "FROM_APP_INNER" once a flow has started and null before that;
     * trackDialogEvent adds it to every event.
     */
    private String requestType;
    private int inAppState = 0;
    /**
     * Only beginLauncherDialog sets this to true; the callbacks set it to false when consent is
     * saved. isShowingGDPRDialog returns it.
     */
    private boolean isShowingDialog = false;

    /**
     * Null until loadRemoteConfig parses a four-part value. Every caller checks for null and
     * otherwise keeps the default behaviour.
     */
    private RemoteConfig mRemoteConfig;

    /**
     * Posts the partner list to the UI thread. The context must be an Activity, or the cast throws
     * ClassCastException. isInApp selects in-app or launcher handling in
     * PartnerListDialogCallback.
     */
    private void showPartnerList(Context context, String requestType, boolean isInApp) {
        Activity act = (Activity) context;
        act.runOnUiThread(new PartnerListTask(this, isInApp, context, requestType));
    }

    /**
     * Keeps the first config that parses, and later calls return early. An empty or malformed
     * value leaves mRemoteConfig null, so the next call tries again. For example "1_2_0_#f64"
     * gives switchFlag "1", pageStyle "2", inAppFlag "0" and themeColor "#f64". Because
     * String.split drops trailing empty parts, "1_2_0_" yields three parts and is rejected.
     */
    private void loadRemoteConfig() {
        if (mRemoteConfig != null) {
            return;
        }
        String remoteConfig = ParseUtils.parseString(
                CommonConfig.getOnlineConfigParams("GDPR_Control"),
                null
        );
        LogUtils.log("GDPRProvider", "【GDPR_Control】【RemoteConfig】" + remoteConfig);
        if (TextUtils.isEmpty(remoteConfig)) {
            LogUtils.log("GDPRProvider", "【NO】【GDPR_Control】 config.");
            return;
        }
        String[] split = remoteConfig.split("_");
        if (split.length == 4) {
            mRemoteConfig = new RemoteConfig(split[0], split[1], split[2], split[3]);
            // The page colour is set only when a config parses; otherwise GdprPage.appStyleColor
            // is not touched here.
            GdprPage.appStyleColor = resolveThemeColor();
        } else {
            LogUtils.log("GDPRProvider", "【bad】【GDPR_Control】wrong format.");
        }
    }

    /**
     * Holds the four underscore-separated parts of "GDPR_Control" as raw strings. None of them is
     * null, because split never yields null elements.
     */
    static class RemoteConfig {
        public String switchFlag; // "0" 时不开启弹框
        public String pageStyle; // "2" 时使用样式2弹框
        public String inAppFlag; // "1" 时应用内直接打开隐私政策
        /**
         * Read only through resolveThemeColor, which validates it before use.
         */
        public String themeColor;

        public RemoteConfig(String switchFlag, String pageStyle, String inAppFlag, String themeColor) {
            this.switchFlag = switchFlag;
            this.pageStyle = pageStyle;
            this.inAppFlag = inAppFlag;
            this.themeColor = themeColor;
        }
    }

    /**
     * Returns "#4159EB" when there is no config or the colour fails the pattern, so "red" or
     * "#12345" fall back to it. A valid six-digit colour such as "#A4b6C3" is returned as given.
     */
    private String resolveThemeColor() {
        String defaultColor = "#4159EB";
        if (mRemoteConfig == null) {
            return defaultColor;
        }
        String color = mRemoteConfig.themeColor;
        // color 需为 # 加 6 位或 3 位十六进制，大小写均可，例如：#f64455，#f64，#A4b6C3
        if (TextUtils.isEmpty(color) || !color.matches("^#([0-9a-fA-F]{6}|[0-9a-fA-F]{3})$")) {
            LogUtils.log("GDPRProvider", "【GDPR_Control】【bad】color颜色值格式有问题， 有问题的颜色 " + color);
            return defaultColor;
        } else {
            LogUtils.log("GDPRProvider", "【GDPR_Control】color颜色生效，使用在线主题颜色 " + color);
            // Color.parseColor has no three-digit form, so "#f64" becomes "#ff6644".
            return color.length() == 4 ? color.replaceAll("([0-9a-fA-F])", "$1$1") : color;
        }
    }
    /**
     * Under UMP this is always true. Otherwise it is false only when the location is in the EEA or
     * unknown and the stored state code is 0, 2 or 3. For example, code 12 in the EEA gives true,
     * and code 3 outside the EEA also gives true.
     */
    @Override
    public boolean canCollectDataInEEA(Context context) {
        LogUtils.log("GDPRProvider", "call canCollectDataInEEA method ");
        if (isUseUmp()) {
            return true;
        }
        if (locationInEeaOrUnknown()) {
            int gdprStateCode = getGDPRStateCode(context);
            boolean disableInitSDK = gdprStateCode == 0 || gdprStateCode == 2 || gdprStateCode == 3;
            if (disableInitSDK) {
                LogUtils.log("GDPRProvider", "不可进行数据收集初始化");
            }
            return !disableInitSDK;
        }
        return true;
    }

    /**
     * Under UMP this is always true, and outside the EEA it is also true. Inside the EEA the
     * answer comes from GDPRHelper.needInitSDK for this context.
     */
    @Override
    public boolean canUsePrivacyDataInEEA(Context context) {
        LogUtils.log("GDPRProvider", "call canUsePrivacyDataInEEA method ");
        if (isUseUmp()) {
            return true;
        }
        boolean needInit = true;
        if (locationInEeaOrUnknown()) {
            needInit = GDPRHelper.getInstance().needInitSDK(context);
        }
        return needInit;
    }

    /**
     * Returns -1 under UMP, which matches none of the codes canCollectDataInEEA tests. Otherwise
     * it returns the value stored by GdprStateManager.
     */
    @Override
    public int getGDPRStateCode(Context context) {
        LogUtils.log("GDPRProvider", "call getGDPRStateCode method ");
        if (isUseUmp()) {
            return -1;
        }
        return GdprStateManager.getInstance().getStateCode(context);
    }
    /**
     * Lines are joined with no separator, which is enough for JSON. The method throws when the
     * asset is missing.
     */
    public String readGdprJson() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Uses resolveContext, so the asset can be read even when init was never called.
        AssetManager am =  resolveContext().getAssets();
        // An InputStreamReader built without a charset decodes with the platform default.
        BufferedReader br = new BufferedReader(new InputStreamReader(am.open("GDPR.json")));
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        return sb.toString();
    }

    /**
     * Only records the context. Every other method works without init, because resolveContext
     * falls back to the application context.
     */
    @Override
    public void init(Context context) {
        contextRef = new WeakReference<>(context);
        LogUtils.log("GDPRProvider", "call init method");
    }

    /**
     * Under UMP the answer is UmpHelper's stored user consent; otherwise it is GDPRHelper's.
     */
    @Override
    public boolean isAllowShowPersonalAds(Context context) {
        LogUtils.log("GDPRProvider", "call isAllowShowPersonalAds method ");
        if (isUseUmp()) {
            return UmpHelper.getInstance().getUserConsent(context);
        }
        return GDPRHelper.getInstance().isAllowShowPersonalAds(context);
    }

    /**
     * Reads GdprStateManager directly with no UMP check, so it is true only when the stored state
     * code is exactly 12, whichever mode is active.
     */
    @Override
    public boolean isAlreadyAgreedGDPR() {
        LogUtils.log("GDPRProvider", "call isAlreadyAgreedGDPR method ");
        return GdprStateManager.getInstance().getStateCode(resolveContext()) == 12;
    }

    /**
     * True when either check refuses. Under UMP both checks return true, so this returns false.
     * With state code 2 in the EEA, canCollectDataInEEA is false and this returns true.
     */
    @Override
    public boolean isSatisfiedGDPREngagement() {
        LogUtils.log("GDPRProvider", "call isSatisfiedGDPREngagement method ");
        return !canCollectDataInEEA(resolveContext()) || !canUsePrivacyDataInEEA(resolveContext());
    }

    @Override
    public boolean isShowingGDPRDialog() {
        LogUtils.log("GDPRProvider", "call isShowingGDPRDialog method ");
        return isShowingDialog;
    }

    /**
     * The first call reads "use_ump_gdpr" with 1 as the default and checks the manifest for the
     * AdMob app id; both results are cached. UMP is used only when the value is not 0 and the app
     * id is present. "0" gives false, and a missing app id gives false whatever the value.
     */
    @Override
    public boolean isUseUmp() {
        if (useUmpState == -1) {
            useUmpState = ParseUtils.parseInt(
                    CommonConfig.getOnlineConfigParams("use_ump_gdpr"),
                    1
            );
            hasAdsAppId = hasAdsAppIdMeta(resolveContext());
        }
        return useUmpState != 0 && hasAdsAppId;
    }

    /**
     * The EEA test comes from UmpHelper under UMP and from GDPRHelper otherwise, so the answer can
     * differ between the two modes.
     */
    @Override
    public boolean locationInEeaOrUnknown() {
        LogUtils.log("GDPRProvider", "call locationInEeaOrUnknown method ");
        if (isUseUmp()) {
            return UmpHelper.getInstance().isLocationInEur(resolveContext());
        }
        return GDPRHelper.getInstance().isRequestLocationInEeaOrUnknown(resolveContext());
    }

    /**
     * Passed straight to UmpHelper in either mode.
     */
    @Override
    public void setUmpResultListener(UmpResultListener listener) {
        UmpHelper.getInstance().setUmpResultListener(listener);
    }

    /**
     * The cases are checked in order. Under UMP, UMP's privacy options form opens. A remote
     * inAppFlag of "1" opens the privacy policy. Otherwise the partner list opens in in-app mode,
     * but only for an EEA or unknown location. Outside the EEA nothing is shown and
     * newGDPRDelegate is never called.
     */
    @Override
    public void showGDPRInApp(Context context, int adsState, String requestType, NewGDPRDelegate newGDPRDelegate) {
        if (isUseUmp()) {
            UmpHelper.getInstance().showPrivacyOptionsForm(context);
            return;
        }
        LogUtils.log("GDPRProvider", "call showGDPRInApp method ");
        LogUtils.log("GDPRProvider", "即将开始展示GDPR弹框");
        // The launcher flow loads the config only in its EEA branch, so it may still be unloaded
        // when this runs.
        loadRemoteConfig();
        if (mRemoteConfig != null && mRemoteConfig.inAppFlag.equals("1")) {
            gotoPrivacyPolicy(context);
            return;
        }
        if(locationInEeaOrUnknown()) {
            // The field, which event tracking uses, becomes "FROM_APP_INNER". The page instead
            // receives the requestType argument, which shadows the field.
            this.requestType = "FROM_APP_INNER";
            inAppState = adsState;
            inAppDelegate = newGDPRDelegate;
            showPartnerList(context, requestType, true);
        } else {
            LogUtils.log("GDPRProvider", "未在GDPR限制区域，不弹框");
        }
    }



    /**
     * The context must be an Activity for the cast to succeed.
     */
    private void gotoPrivacyPolicy(Context context) {
        PrivacyPolicyHelper.gotoPrivacyPolicyStatic((Activity) context);
    }

    /**
     * When init was never called, or its context is gone, this falls back to the application
     * context.
     */
    private Context resolveContext() {
        if (contextRef != null && contextRef.get() != null) {
            return contextRef.get();
        }
        // A cleared or never-set reference is replaced here, so later calls reuse the application
        // context.
        contextRef = new WeakReference<>(UserAppHelper.getApplication().getApplicationContext());
        return contextRef.get();
    }


    /**
     * Sets the flag before posting, so isShowingGDPRDialog reports true while the task is still
     * queued.
     */
    private void beginLauncherDialog(Context context) {
        this.isShowingDialog = true;
        Activity act = (Activity) context;
        act.runOnUiThread(new ShowLauncherDialogTask(this, context));
    }

    /**
     * The static helpers from here on give the task and callback classes access to the manager's
     * private state and methods.
     */
    public static Context getAppContext(GdprManager manager) {
        return manager.resolveContext();
    }

    /**
     * Returns the value just assigned; the callbacks ignore it.
     */
    public static boolean setDialogShowing(GdprManager manager, boolean show) {
        return manager.isShowingDialog = show;
    }

    public static NewGDPRDelegate getLauncherDelegate(GdprManager manager) {
        return manager.launcherDelegate;
    }


    /**
     * Posts the fallback description page (page "2") to the UI thread. The context must be an
     * Activity.
     */
    private void showFallbackDialogOnUi(Context context) {
        Activity act = (Activity) context;
        act.runOnUiThread(new ShowFallbackDialogTask(this, context));
    }

    public static void showLauncherDialog(GdprManager manager, Context context) {
        manager.beginLauncherDialog(context);
    }

    public static void showPartnerListFrom(GdprManager manager, Context context, String requestType, boolean isInAppShow) {
        manager.showPartnerList(context, requestType, isInAppShow);
    }

    public static void showFallbackDialog(GdprManager manager, Context context) {
        manager.showFallbackDialogOnUi(context);
    }

    public static void openPrivacyPolicy(GdprManager manager, Context context) {
        manager.gotoPrivacyPolicy(context);
    }

    /**
     * 打开合作伙伴的隐私政策链接
     */
    public static void openPartnerPolicy(Activity act, String title, String url, String code) {
        if (act == null || act.isFinishing()) {
            return;
        }
        WebPageHelper.openPage(act, url, title);
    }

    public static void initRemoteConfig(GdprManager manager) {
        manager.loadRemoteConfig();
    }

    public static RemoteConfig getRemoteConfig(GdprManager manager) {
        return manager.mRemoteConfig;
    }

    public static NewGDPRDelegate getInAppDelegate(GdprManager manager) {
        return manager.inAppDelegate;
    }

    public static int getInAppState(GdprManager manager) {
        return manager.inAppState;
    }

    public static void showStyleTwoDialog(GdprManager manager, Context context) {
        manager.showStyleTwoDialogOnUi(context);
    }

    /**
     * 弹框二
     * @param context
     */
    private void showStyleTwoDialogOnUi(Context context) {
        // The context must be an Activity; the listener below captures it to store the launcher
        // show flag.
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike beginLauncherDialog, this path does not set isShowingDialog to true
                // before showing, although accepting still sets it to false.
                Gdpr4Page gdpr4Page = new Gdpr4Page(context, new BaseGdprPage.PageListener() {
                    @Override
                    public void onDismiss() {
                    }
                    @Override
                    public boolean onButtonClicked(int dialogId, int optionId) {
                        // Only option 1, which means accept all, saves consent. Any other action
                        // keeps the dialog state as it is and reports nothing.
                        if (optionId == 1) {
                            GdprStateManager.getInstance().setAllowCollectData(getAppContext(GdprManager.this), true);
                            GdprStateManager.getInstance().setAllowPersonalAds(getAppContext(GdprManager.this), true);
                            LogUtils.log("GDPRProvider", "用户保存GDPR设置 Allow Collect Data == true, Allow Ads Personalized == true.");
                            setDialogShowing(GdprManager.this, false);
                            GDPRHelper.getInstance().saveLauncherActShowFlag(context);
                            if (getLauncherDelegate(GdprManager.this) != null) {
                                getLauncherDelegate(GdprManager.this).onComplete(0, 12, null);
                            }
                            trackDialogEvent("4", "confirmation", "TYPE_ALLOW_BOTH");
                        }
                        return true;
                    }
                });
                gdpr4Page.showDialog();
                // The show event for page "4" is logged after showDialog returns.
                trackDialogEvent("4", "show", null);
            }
        });
    }

    /**
     * The outcome goes to newGDPRDelegate as the second onComplete argument. It is 0 for a null
     * context, no network, a failed request, a remote switch of "0", or an EEA user who needs no
     * dialog. It is 1 when GDPRHelper needs no request; otherwise it is the request's own code,
     * such as 1 outside the EU. When a dialog opens, nothing is reported here, and that dialog's
     * callback reports later through launcherDelegate.
     */
    @Override
    public void showGDPRInLauncher(Context context, NewGDPRDelegate newGDPRDelegate) {
        LogUtils.log("GDPRProvider", "call showGDPRInLauncher method ");
        if (context == null) {
            if (newGDPRDelegate != null) {
                newGDPRDelegate.onComplete(0, 0, "Context 为空");
            }
            return;
        }
        if (isUseUmp()) {
            UmpHelper.getInstance().showGDPRInLauncher(context, newGDPRDelegate);
            return;
        }
        // Set before the request, so events from the dialogs opened below carry "FROM_LAUNCHER".
        requestType = "FROM_LAUNCHER";
        if (GDPRHelper.getInstance().needRequestGDPRInfo(context)) {
            boolean isNetOK = NetworkUtils.isNetworkAvailable(context);
            if (isNetOK) {
                LogUtils.log("GDPRProvider", "开始请求GDPR");
                requestConsentInfo(context, new GDPRDelegate() {
                    @Override
                    public void onComplete(int code, String message) {
                        if (code == 2) {
                            // Always true in this branch, which runs only for code 2.
                            GameHelper.setInEeaRegion(code == 2);
                            boolean canRequestLauncherDialog = GdprStateManager.getInstance().needShowDialog(context);
                            if (canRequestLauncherDialog) {
                                // The config is loaded only at this point. A missing or malformed
                                // config therefore means the dialog is shown in the default style.
                                initRemoteConfig(GdprManager.this);
                                if (
                                        getRemoteConfig(GdprManager.this) != null
                                                && getRemoteConfig(GdprManager.this).switchFlag.equals("0")
                                ) {
                                    LogUtils.log("GDPRProvider", "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                    if (newGDPRDelegate != null) {
                                        newGDPRDelegate.onComplete(0, 0, "【GDPR_Control】switch开关生效，不开启GDPR弹框");
                                    }
                                    return;
                                }
                                // A pageStyle of "2" opens the style-two page (page "4"); any
                                // other value opens the check page (page "1").
                                if (
                                        getRemoteConfig(GdprManager.this) != null
                                                && getRemoteConfig(GdprManager.this).pageStyle.equals("2")
                                ) {
                                    LogUtils.log("GDPRProvider", "【GDPR_Control】page开关生效，进入GDPR样式2弹框");
                                    showStyleTwoDialog(GdprManager.this, context);
                                } else {
                                    showLauncherDialog(GdprManager.this, context);
                                }
                                // Returns without calling newGDPRDelegate; the chosen dialog's
                                // callback reports the user's choice later.
                                return;
                            } else {
                                LogUtils.log("GDPRProvider", "不满足NewGDPR 弹窗条件，重置请求状态为0");
                                // An EEA user who needs no dialog is reported as 0, not 2.
                                code = 0;
                            }
                        }
                        if (newGDPRDelegate != null) {
                            newGDPRDelegate.onComplete(0, code, message);
                        }
                    }
                });
            } else if (newGDPRDelegate != null) {
                LogUtils.log("GDPRProvider", "网络连接失败，状态码 0");
                newGDPRDelegate.onComplete(0, 0, "网络连接失败");
            }
        } else if (newGDPRDelegate != null) {
            if (GdprStateManager.getInstance().needShowDialog(context)) {
                LogUtils.log("GDPRProvider", "不需要初始化GDPR，地址不在欧盟区域");
            } else {
                LogUtils.log("GDPRProvider", "不需要初始化GDPR，已经初始化过GDPR");
            }
            newGDPRDelegate.onComplete(0, 1, "不需要初始化GDPR，直接返回.");
        }
        // Stored after the request is sent; the dialog callbacks read it only when a button is
        // pressed.
        launcherDelegate = newGDPRDelegate;
    }

    /**
     * Sends a consent info update for the publisher id taken from the stored AdMob app id, falling
     * back to a fixed default when none is stored. The callback receives 0 when the activity is
     * gone or the request fails, 1 outside the EU and 2 inside it.
     */
    private void requestConsentInfo(Context context, final GDPRDelegate callback) {
        // The cast runs before the request, so a non-Activity context throws at this point.
        final Activity act = (Activity) context;
        String appId = CommonPrefs.getString("com.google.android.gms.ads.APPLICATION_ID", "ca-app-pub-0000000000000000~0000000000");
        String publisherIdFromAppId = extractPublisherId(appId);
        String[] publisherIds = { publisherIdFromAppId };
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoCallback() {
            @Override
            public void onUpdated(boolean isLocationInEU) {
                LogUtils.log("GDPRProvider", "初始GDPR成功，是否为欧盟地区:" + isLocationInEU);
                // The finishing check comes first, so even an EU result reports 0 when the
                // activity is closing.
                if (act == null || act.isFinishing()) {
                    if (callback != null) {
                        callback.onComplete(0, "Activity 为空");
                    }
                    return;
                }
                if (!isLocationInEU) {
                    if (callback != null) {
                        callback.onComplete(1, "非欧盟地区");
                    }
                } else {
                    callback.onComplete(2,"");
                }
            }
            @Override
            public void onFailed(String reason) {
                if (callback != null) {
                    callback.onComplete(0, reason);
                }
            }
        });
    }

    /**
     * Returns the text from "pub" up to but not including the first "~". For "ca-app-pub-123~456",
     * "pub" is at 7 and "~" at 14, giving "pub-123". When the "~" comes before "pub", or neither
     * appears, the result is empty.
     */
    private static String extractPublisherId(String appId) {
        int pubIndex = appId.indexOf("pub");
        int tildeIndex = appId.indexOf("~");
        if (pubIndex < tildeIndex) {
            return appId.substring(pubIndex, tildeIndex);
        }
        return "";
    }

    /**
     * 检查 manifest 的 meta-data 中是否配置了 AdMob APPLICATION_ID
     * @return
     */
    private boolean hasAdsAppIdMeta(Context context) {
        // A null context counts as having the id, so a missing context does not switch UMP off.
        if (context == null) {
            return true;
        }
        String adsAppId = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null) {
                    adsAppId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
                }
            }
        } catch (Exception e) {

        }
        // A missing meta-data entry, a failed lookup or a non-string value leaves the id empty or
        // null, and both count as absent.
        return !TextUtils.isEmpty(adsAppId);
    }

    /**
     * Logs a "new_gdpr_dialog" event. The page is "1" for the check page, "2" for the fallback
     * page, "3" for the partner list and "4" for the style-two page. requestType is added even
     * when null, while type and agreeResult are left out when null.
     */
    public void trackDialogEvent(String page, String type, String agreeResult) {
        HashMap<String, Object> eventMap = new HashMap<>();
        eventMap.put("page", page);
        eventMap.put("requestType", requestType);
        if (type != null) {
            eventMap.put("type", type);
        }
        if (agreeResult != null) {
            eventMap.put("agreeResult", agreeResult);
        }
        StatisticHelper.logWithAttributes("new_gdpr_dialog", eventMap, 1);
    }
}
