/*
 * Connects the app to the EventStatistics and UserInfoStatistics singletons. It registers the
 * providers those singletons call back for shared properties, send intervals and the HTTP upload,
 * and it offers static entry points for events and user properties. Events go from onEvent through
 * buildEventProps into EventStatistics, which later calls the registered RemoteService; that
 * service posts with Volley and blocks for the reply. Static state links the callbacks: callers
 * set triggerType and pendingUserProps, and the user-info providers consume each once. The
 * backup-line flags steer both the event URL and the send interval. setupStatistics (directly or
 * through preInit) must run before events are accepted, and initUserInfo before user properties
 * are flushed.
 */
package com.common.common.statistic;

import app.facade.GaidFacade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.EncryptTool;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.CommonConfig;
import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;
import com.common.common.net.HostProvider;
import com.common.common.net.NetworkStatusHelper;
import com.common.common.utils.AdSourceHelper;
import com.common.common.utils.ArrayMap;
import com.common.common.utils.ChannelInfo;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.GlEsUtils;
import com.common.common.utils.InstallInfo;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.LogUtils;
import com.common.common.utils.ParseUtils;
import com.common.common.utils.PreferenceStore;
import com.common.common.utils.UserDayHelper;
import com.common.common.utils.ZoneOffsetUtils;
import com.common.newstatistic.DeviceInfoCollector;
import com.common.newstatistic.EventStatistics;
import com.common.newstatistic.NDConfig;
import com.common.newstatistic.UserInfoStatistics;
import com.common.newstatistic.utils.RemoteService;
import com.sdk.common.utils.AFInfoUtils;

import duration.ActiveDurationTracker;
import session.AfIdProvider;
import stathelper.JsonPropsMerger;
import stathelper.StatisticKeys;
import stathelper.StatisticLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NdStatisticHelper {
    /**
     * Lazily filled attribution values. Each getter refetches while its cache is null or empty, so
     * an empty value is fetched again on the next call.
     */
    private static String afIdCache;
    private static String adzAppId;
    private static String afSiteCache;
    private static String afCampaignCache;
    private static String afSourceCache;
    /**
     * Event send interval in milliseconds. -1 means not yet read from online config; it is read
     * only while it is still -1.
     */
    private static int sendInterval = -1;
    /**
     * Last backup-line interval and switch count read from online config. Both are -1 until first
     * read and are compared only to log when the configured value changes.
     */
    private static int switchSendInterval = -1;
    private static int switchSendCount = -1;
    /**
     * Set by setupStatistics. Until it is true, onEvent and onEventImmediate discard events, and
     * onResume and onPause do nothing.
     */
    private static boolean initialized;
    /**
     * Set at the end of initUserInfo. setUserProperties and flushCurrentUserInfo return early
     * while it is false.
     */
    private static boolean userInfoInitialized;
    /**
     * Trigger code sent as _trigger_type with the next user-info report. getCommonProps puts it
     * into the report and then resets it to 0.
     */
    private static int triggerType;
    /**
     * True while event uploads use the switch host and the backup interval. It is toggled only by
     * countNormalRequest and resetBackupState.
     */
    private static boolean useBackupDomain;
    /**
     * Failed event uploads counted on the normal line since the last reset.
     */
    private static int normalRequestCount;

    /**
     * Gate for retryWithBackup; while false, failed uploads never change the line.
     */
    private static boolean backupEnabled;
    /**
     * Device and app properties built in init and merged into each event props object.
     */
    private static JSONObject globalProps;
    /**
     * Latest user props snapshot taken from UserInfoStatistics, also persisted under
     * NDS_USE_TEMP_PROPS.
     */
    private static JSONObject tempProps;
    /**
     * Object most recently built by getUserProps; null until the first user-info report is
     * assembled.
     */
    private static JSONObject lastUserProps;
    /**
     * Caller props waiting to be merged into the next getUserProps result. Cleared once merged, or
     * when parsing fails.
     */
    private static JSONObject pendingUserProps = new JSONObject();
    private static SharedPreferences prefs;
    /**
     * Filtered map built once by getCachedUserProps.
     */
    static Map<String, Object> propsCache;

    /**
     * Lazily read pref flags, boxed so that null marks not yet read.
     */
    private static Boolean canPreInit;
    private static Boolean userRegisterEvent;

    /**
     * Registers four things with EventStatistics: the interval provider, the session-time
     * provider, the props provider and the upload service, then sets initialized. The providers
     * read static fields when they are called, so a globalProps value assigned later by init is
     * still picked up by props objects built afterwards.
     */
    public static void setupStatistics(final Context context) {
        StatisticLogger.setEnabled(UserAppHelper.isLogEnabled());
        // For non-registered users the NDConfig instance is switched off before EventStatistics is
        // set up; registered users leave it unchanged.
        boolean isRegisterUser = isUserRegister();
        if (!isRegisterUser) {
            NDConfig config = NDConfig.getInstance(context);
            if (config != null) {
                config.setEnabled(false);
            }
        }
        EventStatistics.getInstance().setSendIntervalProvider(new EventStatistics.StatisticCallback() {
            @Override
            public int getSendInterval() {
                // The base interval is read from online config (default 30000 ms) only while the
                // field is still -1. After the first read, later config changes are not picked up.
                // If the config itself yields -1, the field stays -1 and is read again on the next
                // call.
                if (sendInterval == -1) {
                    int interval = ParseUtils.parseInt(CommonConfig.getOnlineConfigParams("ndstatistics_send_interval"), 30000);
                    if (interval != sendInterval) {
                        sendInterval = interval;
                        logMessage("当前最新的 NDS 请求间隔即将生效 = " + interval);
                    }
                }
                // On the backup line the interval comes from getSwitchSendInterval, which re-reads
                // its config on every call (default 2000 ms).
                if (useBackupDomain) {
                    return getSwitchSendInterval();
                }
                return sendInterval;
            }
        });
        EventStatistics.getInstance().setSessionTimeProvider(new EventStatistics.SessionTimeProvider() {
            @Override
            public long getSessionTime() {
                return AfIdProvider.getLastTime();
            }
        });
        // Builds a fresh props object on each call, so the date, ids and carrier reflect the time
        // this provider is called.
        EventStatistics.getInstance().init(context, new EventStatistics.EventPropsProvider() {
            @Override
            public JSONObject getEventProps() {
                // Both formats use the Asia/Shanghai zone whatever the device zone is, so the
                // eight-digit _date follows that zone's calendar.
                TimeZone tempZone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                sdf.setTimeZone(tempZone);
                String _date = sdf.format(new Date());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.CHINA);
                simpleDateFormat.setTimeZone(tempZone);
                long firstInstallDate = UserAppHelper.getInstallTime();
                String _fst_time = simpleDateFormat.format(new Date(firstInstallDate));
                // Null ids become empty strings, so _oaid and _gaid are always present; org.json's
                // put with a null value would drop the key instead.
                String _oaid = CommonConfig.getOAID();
                if(_oaid == null) {
                    _oaid = "";
                }
                String gaid = GaidFacade.getGaid();
                String _gaid = "";
                if(gaid != null) {
                    _gaid = gaid;
                }
                // Attribution values come from the lazy caches, so a non-empty value, once
                // fetched, is reused by every later call in this process.
                String afid = getAfId();
                String afsource = getAfSource();
                String afcampaign = getAfCampaign();
                String afsite = getAfSite();

                JSONObject props = new JSONObject();
                try {
                    // globalProps is merged first and the fixed keys are put after it. If the
                    // merge places same-named keys in props, the values put here replace them. A
                    // JSONException stops filling, and the partly filled object is still returned.
                    JsonPropsMerger.merge(globalProps, props);
                    props.put("_date", _date);
                    props.put("_oaid", _oaid);
                    props.put("_inst_ver", CommonConfig.getInstallVersion(context));
                    props.put("_fst_time", _fst_time);
                    props.put("_gaid", _gaid);
                    // An empty or null carrier name is sent as UNKNOWN rather than omitted.
                    String carrierName = DevicesUtils.getCarrierName();
                    if(!TextUtils.isEmpty(carrierName)) {
                        props.put("_carrier", carrierName);
                    } else {
                        props.put("_carrier", "UNKNOWN");
                    }
                    props.put("afid", afid);
                    props.put("afsource", afsource);
                    props.put("afcampaign", afcampaign);
                    props.put("afsite", afsite);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return props;
            }
        }, new RemoteService() {
            // Upload hook used by EventStatistics. It ignores the passed url and builds its own
            // from HostProvider or the test-server pref, rewrites the JSON payload for the chosen
            // line, posts it synchronously, and maps the reply to the literal {code:0}. Returning
            // normally is the only success signal; every failure path throws.
            @Override
            public String send(String url, String param, boolean newApi, SSLSocketFactory sslSocketFactory) throws IOException, JSONException, ServiceUnavailableException {
                //正式请求前,现将地址变更为切换的域名地址
                String evtServerUrl = "/EventStatServ/reportByBody.do";

                // The test-server pref is read on every send, so toggling it takes effect on the
                // next upload.
                boolean sendTestServer = CommonPrefs.getBoolean("NDS_SEND_TO_TEST_SERVER", false);

                // On the backup line the payload gains a line_type field. The URL is swapped for
                // the switch host unless the test-server URL will replace it further down.
                if(useBackupDomain) {
                    //启用备用线路
                    if (!sendTestServer) {
                        url = HostProvider.getInstance().getSwitchHost("event");
                        url = url + evtServerUrl;
                    }
                    // param must be a JSON object string; otherwise the JSONException propagates
                    // out of send.
                    JSONObject object = new JSONObject(param);
                    object.put("line_type","hk_line");
                    param = object.toString();
                }else {
                    //切换正式线路
                    url = HostProvider.getInstance().getHost("event");
                    url = url + evtServerUrl;
                    JSONObject json = new JSONObject(param);
                    if(json.has("line_type")) {
                        json.remove("line_type");
                    }
                    // For payloads whose _data_source is ads, afsource and afcampaign are replaced
                    // by the ad source name and a fixed campaign value. If no name is found, the
                    // original values stay. This rewrite happens only on the normal line.
                    if(json.has("_data_source") && "ads".equals(json.getString("_data_source"))){
                       LogUtils.log("COM-NDStatisticHelper","即将重置 afsource afcampaign 字段");
                        String sourceName = AdSourceHelper.getAdSourceName(UserAppHelper.getApplication());
                        if(!TextUtils.isEmpty(sourceName)){
                            json.put("afsource",sourceName);
                            json.put("afcampaign", "api_ad_campaign");
                            LogUtils.log("COM-NDStatisticHelper","重置 afsource afcampaign 字段 成功");
                        }
                    }
                    param = json.toString();
                }
                // The test-server URL is applied last and replaces the URL of either line. The
                // backup line still adds its line_type field in that case.
                if(sendTestServer) {
                    url = CommonPrefs.getString("NDS_EVENT_TEST_SERVER", "") + evtServerUrl;
                }
                if(useBackupDomain) {
                    logMessage("【switch】 Current request url is ==" + url + ",param is ==" + param);
                }else {
                    logMessage("Current request url is ==" + url + ",param is ==" + param);
                }
                // Blocks until Volley answers; a null result means the request failed or was
                // interrupted.
                Object result = sendEventRequest(context, url, param, sendTestServer, newApi);
                if (result != null) {
                    if (result instanceof String) {
                        // Registered users get a JSON reply with code and msg. getString throws
                        // JSONException if either key is missing, and that propagates out of send
                        // before the backup state is reset.
                        boolean isRegisterUser = isUserRegister();
                        if (isRegisterUser) {
                            JSONObject resJson;
                            try {
                                resJson = new JSONObject((String) result);
                            } catch (JSONException e) {
                                logUserInfo("request successful， but response is not valid date format.");
                                throw new ServiceUnavailableException("Service unavailable");
                            }
                            String code = resJson.getString("code");
                            String msg = resJson.getString("msg");
                            // A non-empty msg is logged as a warning but does not by itself fail
                            // the upload.
                            if (!TextUtils.isEmpty(msg)) {
                                StatisticLogger.logWarning("COM-NDStatisticHelper", "【紧急】存在事件未注册，请联系对应添加该事件的开发。！！！，事件信息 = " + msg);
                            }
                            // Codes -3, -2, -1 and 0 count as accepted. For example, code -2
                            // returns {code:0}, while code 5 resets the line and throws.
                            int resultCode = ParseUtils.parseInt(code, 10);
                            // Both branches reset to the normal line because the server did
                            // answer; only the outcome differs.
                            if (resultCode == -3 || resultCode == -2 || resultCode == -1 || resultCode == 0) {
                                resetBackupState();
                                logMessage("Request successful res code is==" + resultCode);
                                return "{code:0}";
                            } else {
                                resetBackupState();
                                logMessage("request successful， but code is not valid");
                                throw new ServiceUnavailableException("Service unavailable");
                            }
                        } else {
                            // Non-registered users get a bare code as the whole reply body. For
                            // example, a body of 0 succeeds and a body of 7 throws.
                            String code = result.toString();
                            int resultCode = ParseUtils.parseInt(code, 10);
                            if (resultCode == -3 || resultCode == -2 || resultCode == -1 || resultCode == 0) {
                                resetBackupState();
                                logMessage("Request successful res code is==" + resultCode);
                                return "{code:0}";
                            } else {
                                resetBackupState();
                                logMessage("request successful， but code is not valid");
                                throw new ServiceUnavailableException("Service unavailable");
                            }
                        }
                    } else {
                        // A non-String result logs here, then falls through to the line switch and
                        // the final throw.
                        logMessage("Request successful but res fail");
                    }
                } else {
                    logMessage("Bad Request");
                }
               // Reached only after a null or non-String result, so only transport-level failures
               // count toward switching lines.
               retryWithBackup();
                throw new ServiceUnavailableException("Service unavailable");
            }
        });
        // Set last, so the public entry points accept events only after all providers are
        // registered.
        initialized = true;
    }

    /**
     * Parses the caller props, adds the per-event fields from buildEventProps and queues the event
     * in EventStatistics. Events arriving before setupStatistics are logged and discarded. A props
     * string that fails JSON parsing drops the event after a log line.
     */
    public static void onEvent(String eventId, String props) {
        if (!initialized) {
            printLog("统计SDK未初始化，丢弃传入事件" + eventId);
            StatisticLogger.log("COM-NDStatisticHelper", "");
            return;
        }
        try {
            JSONObject object = new JSONObject(props);
            JSONObject eventProps = buildEventProps(UserAppHelper.getApplication(), object);
            EventStatistics.getInstance().onEvent(eventId, eventProps);
        } catch (JSONException e) {
            e.printStackTrace();
            printLog("Json Format Error!");
        }
    }

    /**
     * Returns the cached campaign, fetching from UserAppHelper while the cache is null or empty.
     * getAfSource, getAfSite and getAfId follow the same pattern.
     */
    private static String getAfCampaign() {
        if (TextUtils.isEmpty(afCampaignCache)) {
            afCampaignCache = UserAppHelper.getAfCampaign();
        }
        return afCampaignCache;
    }

    private static String getAfSource() {
        if (TextUtils.isEmpty(afSourceCache)) {
            afSourceCache = UserAppHelper.getAfSource();
        }
        return afSourceCache;
    }

    /**
     * Stores the parsed props as pendingUserProps and in UserInfoStatistics, persists the new
     * snapshot, and requests a flush tagged with triggerType. The trigger must be set before the
     * flush because getCommonProps reads and resets it when the report is built. Unlike
     * setUserProperties, it does not check userInfoInitialized.
     */
    public static void updateUserProperties(int triggerType, String props) {
        NdStatisticHelper.triggerType = triggerType;
        try {
            // Pending props from an earlier call that getUserProps has not yet merged are
            // replaced, not combined.
            pendingUserProps = new JSONObject(props);
            UserInfoStatistics.getInstance().putProps(pendingUserProps);
            // The snapshot is taken after putProps, so the persisted copy includes the new keys.
            saveTempProps();
            UserInfoStatistics.getInstance().flush();
        } catch (JSONException e) {
            // On invalid JSON both the trigger and the pending props are cleared and no flush is
            // requested.
            resetTriggerType();
            clearPendingUserProps();
            e.printStackTrace();
        }
    }

    /**
     * Same checks and props as onEvent, but hands the event to EventStatistics.onEventImmediate
     * instead of the batched path.
     */
    public static void onEventImmediate(String eventId, String props) {
        if (!initialized) {
            printLog("统计SDK未初始化，丢弃传入事件" + eventId);
            StatisticLogger.log("COM-NDStatisticHelper", "");
            return;
        }
        try {
            JSONObject object = new JSONObject(props);
            JSONObject eventProps = buildEventProps(UserAppHelper.getApplication(), object);
            EventStatistics.getInstance().onEventImmediate(eventId, eventProps);
        } catch (JSONException e) {
            e.printStackTrace();
            printLog("Json Format Error!");
        }
    }

    /**
     * Reads the app version recorded after the last successful user-info report; null means none
     * has been recorded. The SharedPreferences handle is created lazily and shared with
     * saveRequestVersion.
     */
    private static String getRequestVersion(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("NSStatistics_StatisticHelper", Context.MODE_PRIVATE);
        }
        return prefs.getString("Request_Version_Key", null);
    }

    /**
     * Stores the single property locally and persists the snapshot even when user info is not
     * initialized. The report itself goes through setUserProperties, which puts the same key again
     * and flushes.
     */
    public static void setUserProperty(String key, String value) {
        UserInfoStatistics.getInstance().putProp(key, value);
        saveTempProps();
        JSONObject object = new JSONObject();
        try {
            object.put(key, value);
            setUserProperties(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded wrapper around updateUserProperties with trigger 0. Before initUserInfo has run, the
     * props are discarded after a log line.
     */
    public static void setUserProperties(String props) {
        if (!userInfoInitialized) {
            logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
            return;
        }
        updateUserProperties(0, props);
    }

    /**
     * 当保存的值与新值不同时上报用户信息，并保存新值
     */
    public static void reportIfChanged(String key, String value) {
        // Reports only when value differs from the value last recorded for key under the
        // ND_INFO_FETCHED_ prefix; a null value or empty key does nothing. For example, calling
        // with lang and en twice flushes once, and a later lang and fr flushes again. An empty
        // value is stored as empty, which counts as unsaved, so it flushes on every call.
        if (value != null && !TextUtils.isEmpty(key)) {
            String prefKey = "ND_INFO_FETCHED_" + key;
            String saved = PreferenceStore.getInstance().getString(UserAppHelper.getApplication(), prefKey, null);
            if (TextUtils.isEmpty(saved) || !saved.equals(value)) {
                LogUtils.debug("满足" + key + "上报条件，即将开始上报");
                flushUserInfo();
                // The new value is recorded right after the flush is requested. flushUserInfo
                // returns no result, so a failed upload does not undo it.
                PreferenceStore.getInstance().putString(UserAppHelper.getApplication(), prefKey, value);
            }
        }
    }

    /**
     * Form parameters for the user-info POST: the encoded payload and its signature. If signing
     * throws, the request goes out without a sign entry.
     */
    private static Map<String, String> buildUserInfoParams(String data) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ENCODE_DATA", CryptoUtils.encode(data));
        try {
            map.put("sign", CryptoUtils.sign(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Forwarded only after setupStatistics; earlier lifecycle calls are ignored.
     */
    public static void onResume() {
        if (initialized) {
            EventStatistics.getInstance().onResume();
        }
    }

    private static void clearPendingUserProps() {
        pendingUserProps = null;
    }

    /**
     * Flushes without setting triggerType and without checking userInfoInitialized, so the report
     * uses whatever trigger is pending.
     */
    public static void flushUserInfo() {
        UserInfoStatistics.getInstance().flush();
    }

    private static void resetTriggerType() {
        triggerType = 0;
    }

    /**
     * Same change check as reportIfChanged, but goes through flushCurrentUserInfo, which sets the
     * trigger and skips the flush before initUserInfo. The value is still recorded in that case,
     * so it is not reported later unless it changes again.
     */
    public static void reportIfChangedWithTrigger(String key, String value, int triggerType) {
        if (value != null && !TextUtils.isEmpty(key)) {
            String prefKey = "ND_INFO_FETCHED_" + key;
            String saved = PreferenceStore.getInstance().getString(UserAppHelper.getApplication(), prefKey, null);
            if (TextUtils.isEmpty(saved) || !saved.equals(value)) {
                LogUtils.debug("满足" + key + "上报条件，即将开始上报");
                flushCurrentUserInfo(triggerType);
                PreferenceStore.getInstance().putString(UserAppHelper.getApplication(), prefKey, value);
            }
        }
    }

    /**
     * Runs setupStatistics early when the canPreInitNDStatisticSDK pref allows it (default true)
     * and setup has not yet happened. init then skips setup for the same pref.
     */
    public static void preInit(Context context) {
        if (isPreInitEnabled() && !initialized) {
            printLog("预初始化SDK");
            setupStatistics(context);
        }
    }

    /**
     * 返回缓存的用户属性，只保留长度不超过 100 的键和字符串值以及整数、浮点、布尔值
     */
    public static Map<String, Object> getCachedUserProps() throws JSONException {
        // Built once: after the first non-null result the same map is returned. Nothing in this
        // class clears propsCache, so later property changes are not reflected here.
        if (propsCache == null) {
            // Sources are tried in order: tempProps, then the live UserInfoStatistics snapshot,
            // then the persisted NDS_USE_TEMP_PROPS string. An empty persisted string returns null
            // without caching, so the lookup is retried on the next call. A malformed persisted
            // string throws JSONException to the caller.
            if (tempProps == null && (tempProps = UserInfoStatistics.getInstance().getProps()) == null) {
                String saved = PreferenceStore.getInstance().readString("NDS_USE_TEMP_PROPS", "");
                if ("".equals(saved)) {
                    return null;
                }
                tempProps = new JSONObject(saved);
            }
            Map<String, Object> map = new ArrayMap<>();
            Iterator<String> iterator = tempProps.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = tempProps.get(key);
                // Keeps entries whose keys are at most 100 characters and whose values are
                // numbers, booleans or strings of at most 100 characters; nested objects, arrays
                // and JSONObject.NULL are dropped. For example, {"lvl":3,"vip":true,"tags":[1]}
                // yields only lvl and vip.
                if (key.length() > 100 || (value instanceof String ? ((String) value).length() > 100
                        : !(value instanceof Number) && !(value instanceof Boolean))) {
                    continue;
                }
                map.put(key, value);
            }
            propsCache = map;
        }
        return propsCache;
    }

    /**
     * Posts data as form parameters and blocks the calling thread on the RequestFuture until
     * Volley delivers a response or an error. Returns the response string, or null on a Volley
     * error or an interrupt.
     */
    private static Object sendUserInfoRequest(Context context, String url, final String data, final boolean testServer) {
        RequestFuture future = RequestFuture.newFuture();
        Request<String> request = new StringRequest(Request.Method.POST, url, future, future) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return buildUserInfoParams(data);
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return !testServer;
            }
        };
        request.setTag("NDStatisticsThread");
        // 5000 ms timeout with zero Volley retries and no backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        try {
            return future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it, then falls through to
            // return null.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Cached once non-null; unlike the af caches, an empty string is kept.
     */
    private static String getAdzAppId() {
        if (adzAppId == null) {
            adzAppId = CommonConfig.getAdzConfigAppId();
        }
        return adzAppId;
    }

    private static String getAfSite() {
        if (TextUtils.isEmpty(afSiteCache)) {
            afSiteCache = UserAppHelper.getAfSite();
        }
        return afSiteCache;
    }

    /**
     * Called after a successful user-info report. It writes the current version name only when it
     * differs from the recorded one, so shouldReportUserInfo returns false until the version
     * changes again.
     */
    private static void saveRequestVersionIfChanged(Context context) {
        String saved = getRequestVersion(context);
        String current = UserAppHelper.getAppVersionName(context);
        if (saved == null || !saved.equals(current)) {
            saveRequestVersion(context, current);
        }
    }

    /**
     * Looks up key in the last user props built for a report, falling back to the local snapshot.
     * Returns null for an empty key, and also whenever no report has been built yet, even if the
     * snapshot holds the key.
     */
    public static Object getUserProp(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        JSONObject object = lastUserProps;
        if (object == null) {
            return null;
        }
        if (object.has(key)) {
            try {
                return lastUserProps.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return getTempProp(key);
    }

    /**
     * Reads the backup-line interval on every call (default 2000 ms) and updates
     * switchSendInterval, logging only when the value changes.
     */
    private static int getSwitchSendInterval() {
        int interval = ParseUtils.parseInt(CommonConfig.getOnlineConfigParams("nds_switch_send_interval"), 2000);
        if (interval != switchSendInterval) {
            switchSendInterval = interval;
            printLog("当前最新的 NDS 请求 HOST SWITCH 间隔即将生效 = " + interval);
        }
        return switchSendInterval;
    }

    /**
     * Reads key from tempProps, loading the UserInfoStatistics snapshot on first use. Returns null
     * for an empty key, a missing snapshot or a missing key.
     */
    static Object getTempProp(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (tempProps == null && (tempProps = UserInfoStatistics.getInstance().getProps()) == null) {
            return null;
        }
        if (tempProps.has(key)) {
            try {
                return tempProps.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Refreshes tempProps from UserInfoStatistics and persists it under NDS_USE_TEMP_PROPS. A null
     * snapshot is stored as an empty string, which getCachedUserProps treats as nothing saved.
     */
    private static void saveTempProps() {
        tempProps = UserInfoStatistics.getInstance().getProps();
        PreferenceStore store = PreferenceStore.getInstance();
        JSONObject object = tempProps;
        store.writeString("NDS_USE_TEMP_PROPS", object == null ? "" : object.toString());
    }

    public static void onPause() {
        if (initialized) {
            EventStatistics.getInstance().onPause();
        }
    }

    /**
     * Returns to the normal line and restarts the failure count. Called after any server reply and
     * after a failed backup attempt.
     */
    private static void resetBackupState() {
        normalRequestCount = 0;
        useBackupDomain = false;
        printLog("备用请求完成即将切换常规域名请求");
    }

    /**
     * Posts an event batch as a JSON body and blocks until Volley answers. The body is the map
     * from buildEventParams turned into JSON and passed through EncryptTool with the request's
     * random key, unless the test server is targeted. Returns the response, or null on an error or
     * an interrupt.
     */
    private static Object sendEventRequest(Context context, String url, String data, final boolean testServer, boolean newApi) {
        RequestFuture future = RequestFuture.newFuture();
        // Built before the request, so getBody and getParams share one map.
        final Map<String, String> requestParams = buildEventParams(data, newApi);
        Request<String> request = new StringRequest(Request.Method.POST, url, future, future) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Each map entry becomes a string field, giving an object with apiVer, ENCODE_DATA
                // and, when signing succeeded, sign.
                Map<String, String> params = getParams();
                JSONObject object = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    try {
                        object.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String body = object.toString();
                LogUtils.log("COM-NDStatisticHelper", "【NDStatistic】 request json string = " + body);
                try {
                    if (useFrameworkEncryption()) {
                        return EncryptTool.encryptDataWithAES_ECB_PKCS7Padding(body, getRandomKey()).getBytes("utf-8");
                    }
                    return body.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                    // Returning null here leaves the request without a body.
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return String.format("application/json; charset=%s", "utf-8");
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("Charset", "UTF-8");
                headers.put("Accept-Encoding", "gzip,deflate");
                headers.put("Content-Encoding", "gzip");
                headers.put("Content-Type", "application/json");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return requestParams;
            }

            @Override
            protected boolean useFrameworkEncryption() {
                return !testServer;
            }
        };
        // Both request paths use the NDStatisticsThread tag in the shared Volley queue.
        request.setTag("NDStatisticsThread");
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getAfId() {
        if (TextUtils.isEmpty(afIdCache)) {
            afIdCache = UserAppHelper.getAfId();
        }
        return afIdCache;
    }

    /**
     * Second phase of startup: builds globalProps, runs setupStatistics here only when pre-init is
     * disabled, starts EventStatistics and registers the user-info providers. With pre-init
     * enabled, preInit must have run first, because init does not call setupStatistics in that
     * case and events would keep being dropped.
     */
    public static void init(Context context) {
        printLog("正式初始化SDK");
        // Until this assignment globalProps is null, so props objects built earlier do not get
        // these values.
        globalProps = buildGlobalProps(context);
        printLog("全局属性加载完成 " + globalProps.toString());
        if (!isPreInitEnabled()) {
            setupStatistics(context);
        }
        EventStatistics.getInstance().start(context);
        initUserInfo(context);
    }

    // 常规域名请求失败次数达到阈值后切换到备用线路
    private static void countNormalRequest() {
        // The threshold from getSwitchSendCount is the configured count minus one. With the
        // default 2, the first failure checks 0 >= 1, which is false, and the count becomes 1; the
        // second failure checks 1 >= 1 and switches to the backup line. A configured 0 gives -1,
        // so the first failure switches.
        if (normalRequestCount >= getSwitchSendCount()) {
            useBackupDomain = true;
            printLog("常规域名请求次数达到阈值，即将切换备用请求");
        }
        normalRequestCount++;
    }

    /**
     * Cached on first read from the isUserRegisterEvent pref; the default is false for the SDK app
     * type and true otherwise. It selects the reply format, the API version, and whether version
     * fields go into global or per-event props.
     */
    private static boolean isUserRegister() {
        if (userRegisterEvent == null) {
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                userRegisterEvent = CommonPrefs.getBoolean("isUserRegisterEvent", false);
            } else {
                userRegisterEvent = CommonPrefs.getBoolean("isUserRegisterEvent", true);
            }
        }
        return userRegisterEvent;
    }

    /**
     * Builds the device and app properties attached to event uploads. It is called from init, so
     * these values keep their init-time state for the rest of the process.
     */
    private static JSONObject buildGlobalProps(Context context) {
        Map<String, Object> deviceInfo = DeviceInfoCollector.getInstance(context).getDeviceInfo();
        String mac = DevicesUtils.getMacAddress(context);
        String androidId = DevicesUtils.getImei();
        String imei = DevicesUtils.getImei();
        String imsi = DevicesUtils.getImsi();
        String serial = DevicesUtils.getHardwareSerial();
        TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
        long firstOpenTime = InstallInfo.getInstance().getFirstOpenTime(context);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS", Locale.CHINA);
        format.setTimeZone(timeZone);
        // The first open time is formatted with milliseconds in Asia/Shanghai time.
        String firstOpen = format.format(new Date(firstOpenTime));
        String language = DevicesUtils.getLanguage2(context);
        int rooted = DevicesUtils.isRooted() ? 1 : 0;
        int tablet = DevicesUtils.isTablet(context) ? 1 : 0;
        float zoneOffset = ZoneOffsetUtils.getZoneOffset();
        JSONObject object = new JSONObject();
        try {
            // The SDK app type reports the app id from AdSourceHelper and adds proxy=1 further
            // down; other types use UserAppHelper's id.
            AppType type = AppType.SDK;
            if (type.equals(UserAppHelper.getAppType())) {
                object.put(StatisticKeys.EVENT_APP_ID, AdSourceHelper.getAppId(UserAppHelper.getApplication()));
            } else {
                object.put(StatisticKeys.EVENT_APP_ID, UserAppHelper.getAppId());
            }
            object.put("_dev_id", DevicesUtils.getOrCreateDeviceId(false));
            // _user_id is always sent as an empty string.
            object.put("_user_id", "");
            object.put("_mfr", deviceInfo.get("_mfr"));
            object.put("_brand", deviceInfo.get("_brand"));
            object.put("_ori_chnl", UserAppHelper.getOriginalChannel());
            object.put("_chnl2_flag", ChannelInfo.getInstance().getChannel2Flag());
            // When the isJJLDMode pref is set, the channel comes from AFInfoUtils instead of
            // UserAppHelper; the user props follow the same switch.
            if (CommonPrefs.getBoolean("isJJLDMode", false)) {
                LogUtils.log("COM-NDStatisticHelper", "蓝鲸盒子模式上报");
                object.put("_chnl", AFInfoUtils.getInstance().getAfChannel());
            } else {
                object.put("_chnl", UserAppHelper.getChannel());
            }
            object.put("_pkg", UserAppHelper.getPackageName(context));
            object.put("_mac", mac);
            object.put("_ad_id", getAdzAppId());
            object.put("_imei", imei);
            object.put("_imsi", imsi);
            object.put("_devsn", serial);
            object.put("_andr_id", androidId);
            object.put("_chnl_group", ChannelInfo.getInstance().getChannelGroup());
            object.put("_zone_offset", zoneOffset);
            // Registered users carry app version, OS version and carrier here, fixed at init.
            // Non-registered users get them per event in buildEventProps instead.
            if (isUserRegister()) {
                object.put("_app_ver", UserAppHelper.getAppVersionName(context));
                object.put("_os_ver", deviceInfo.get("_os_ver"));
                object.put("_carrier", deviceInfo.get("_carrier"));
            }
            object.put("_chnl_flag", ChannelInfo.getInstance().getChannelFlag());
            object.put("_chnl_country", ChannelInfo.getInstance().getChannelCountry());
            object.put("_chnl_azb", ChannelInfo.getInstance().getChannelAzb());
            object.put("_chnl_ab", ChannelInfo.getInstance().getChannelAb());
            object.put("opengl_es_type", GlEsUtils.getGlEsType(UserAppHelper.getGlVersion()));
            object.put("_lang", language);
            object.put("_if_tablet", tablet);
            object.put("_is_broken", rooted);
            object.put("_fst_open_time", firstOpen);
            if (type.equals(UserAppHelper.getAppType())) {
                object.put("proxy", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Sets the trigger for the next user-info report and flushes. Before initUserInfo has run, it
     * only logs and leaves triggerType unchanged.
     */
    public static void flushCurrentUserInfo(int triggerType) {
        if (!userInfoInitialized) {
            logUserInfo("SDK 未初始化，请检查SDK是否已经初始化或者调用【flushCurrentUserInfo(triggerType)】过早");
            return;
        }
        NdStatisticHelper.triggerType = triggerType;
        UserInfoStatistics.getInstance().flush();
    }

    /**
     * Runs after a transport failure, and only while backupEnabled is set. A failure on the backup
     * line returns to the normal line at once; a failure on the normal line counts toward
     * switching.
     */
    private static void retryWithBackup() {
        if (backupEnabled) {
            if (useBackupDomain) {
                resetBackupState();
            } else {
                countNormalRequest();
            }
        }
    }

    static void logMessage(String message) {
        printLog(message);
    }

    private static void printLog(String message) {
        LogUtils.log("COM-NDStatisticHelper", message);
    }

    /**
     * Builds the per-event fields, then merges the caller props into them after those fields are
     * set.
     */
    private static JSONObject buildEventProps(Context context, JSONObject props) {
        int launcherDays = CommonConfig.getLauncherDays(context);
        boolean reportUserDay = UserDayHelper.getInstance().shouldReport(launcherDays);
        Map<String, Object> deviceInfo = DeviceInfoCollector.getInstance(context).getDeviceInfo();
        JSONObject eventProps = new JSONObject();
        try {
            // _day is the launcher day count. user_day and user_24h are added only when
            // UserDayHelper says this day count should be reported.
            eventProps.put("_day", launcherDays);
            eventProps.put("network_status", NetworkStatusHelper.getInstance().getNetworkStatus(context));
            if (reportUserDay) {
                int userDay = UserDayHelper.getInstance().getUserDay(launcherDays);
                int user24h = UserDayHelper.getInstance().getUser24h(launcherDays);
                eventProps.put("user_day", userDay);
                eventProps.put("user_24h", user24h);
            }
            // Non-registered users send version, OS, carrier and network type with each event,
            // because buildGlobalProps omits those fields for this group.
            if (!isUserRegister()) {
                eventProps.put("_app_ver", UserAppHelper.getAppVersionName(context));
                eventProps.put("_os_ver", deviceInfo.get("_os_ver"));
                eventProps.put("_carrier", deviceInfo.get("_carrier"));
                eventProps.put("_network_type", DeviceInfoCollector.getInstance(context).getNetworkType());
            } else {
                eventProps.put("_app_ver", UserAppHelper.getAppVersionName(context));
                // getActiveDuration must return a decimal string; Long.parseLong throws
                // NumberFormatException otherwise, which the JSONException catch does not handle.
                eventProps.put("_active_duration", Long.parseLong(ActiveDurationTracker.getInstance().getActiveDuration()));
            }
            if (props != null) {
                JsonPropsMerger.merge(props, eventProps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventProps;
    }

    /**
     * Read once from canPreInitNDStatisticSDK (default true). preInit and init both depend on it,
     * so changing the pref after the first read has no effect in this process.
     */
    private static boolean isPreInitEnabled() {
        if (canPreInit == null) {
            canPreInit = CommonPrefs.getBoolean("canPreInitNDStatisticSDK", true);
        }
        return canPreInit;
    }

    /**
     * Enables UserInfoStatistics and registers four callbacks: common props with the pending
     * trigger, the full user props, the report condition tied to the stored app version, and the
     * upload service. userInfoInitialized is set last, so setUserProperties and
     * flushCurrentUserInfo accept work only after registration.
     */
    static void initUserInfo(final Context context) {
        UserInfoStatistics.getInstance().setEnabled(true);
        UserInfoStatistics.getInstance().init(context, new UserInfoStatistics.CommonPropsProvider() {
            @Override
            public JSONObject getCommonProps() {
                JSONObject object = new JSONObject();
                try {
                    object.put("_dev_id", DevicesUtils.getOrCreateDeviceId(false));
                    if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                        object.put(StatisticKeys.USER_APP_ID, AdSourceHelper.getAppId(UserAppHelper.getApplication()));
                    } else {
                        object.put(StatisticKeys.USER_APP_ID, UserAppHelper.getAppId());
                    }
                    object.put("apiver", "3.6");
                    // The trigger is consumed here: it goes into this report and is reset to 0, so
                    // the next report uses 0 unless a caller or shouldReportUserInfo sets it
                    // again.
                    object.put("_trigger_type", triggerType);
                    resetTriggerType();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object;
            }
        }, new UserInfoStatistics.UserPropsProvider() {
            @Override
            public JSONObject getUserProps() {
                // lastUserProps points at this object from the start, so getUserProp reads it even
                // while it is still being filled.
                JSONObject object = new JSONObject();
                lastUserProps = object;
                // Empty strings become null so that org.json's put drops those keys instead of
                // sending empty values. The channel country is not converted and can be sent
                // empty.
                String mac = emptyToNull(DevicesUtils.getMacAddress(context));
                String imei = emptyToNull(DevicesUtils.getImei());
                String imsi = emptyToNull(DevicesUtils.getImsi());
                String afid = emptyToNull(UserAppHelper.getAfId());
                String afsource = emptyToNull(UserAppHelper.getAfSource());
                String afcampaign = emptyToNull(UserAppHelper.getAfCampaign());
                String afsite = emptyToNull(UserAppHelper.getAfSite());
                String creativeName = emptyToNull(AdSourceHelper.getAdCreativeName(UserAppHelper.getApplication()));
                String adsetName = emptyToNull(AdSourceHelper.getAdsetName(UserAppHelper.getApplication()));
                String creativeId = emptyToNull(AdSourceHelper.getAdCreativeId(UserAppHelper.getApplication()));
                String adsetId = emptyToNull(AdSourceHelper.getAdsetId(UserAppHelper.getApplication()));
                String gaid = emptyToNull(GaidFacade.getGaid());
                String chnlFlag = emptyToNull(ChannelInfo.getInstance().getChannelFlag());
                String chnl2Flag = emptyToNull(ChannelInfo.getInstance().getChannel2Flag());
                String chnlCountry = ChannelInfo.getInstance().getChannelCountry();
                String chnlAzb = emptyToNull(ChannelInfo.getInstance().getChannelAzb());
                String chnlAb = emptyToNull(ChannelInfo.getInstance().getChannelAb());
                String oaid = emptyToNull(CommonConfig.getOAID());
                String cpuAbi = emptyToNull(DevicesUtils.getCpuAbi());
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                long installTime = UserAppHelper.getInstallTime();
                format.setTimeZone(timeZone);
                String instTime = format.format(new Date(installTime));
                String glEsType = GlEsUtils.getGlEsType(UserAppHelper.getGlVersion());
                boolean rooted = DevicesUtils.isRooted();
                String pkgMd5 = DevicesUtils.md5Hex(DevicesUtils.getSignature(UserAppHelper.getApplication()));
                Map<String, Object> deviceInfo = DeviceInfoCollector.getInstance(context).getDeviceInfo();
                try {
                    object.put("_pkg", UserAppHelper.getPackageName(context));
                    object.put("_app_version", UserAppHelper.getAppVersionName(context));
                    if (CommonPrefs.getBoolean("isJJLDMode", false)) {
                        LogUtils.log("COM-NDStatisticHelper", "蓝鲸盒子模式上报");
                        object.put("_chnl", AFInfoUtils.getInstance().getAfChannel());
                    } else {
                        object.put("_chnl", UserAppHelper.getChannel());
                    }
                    object.put("_manufacturer", deviceInfo.get("_mfr"));
                    object.put("_brand", deviceInfo.get("_brand"));
                    object.put("afid", afid);
                    object.put("afsource", afsource);
                    object.put("afcampaign", afcampaign);
                    object.put("afsite", afsite);
                    object.put("adset_name", adsetName);
                    object.put("adset_id", adsetId);
                    object.put("ad_creative_name", creativeName);
                    object.put("ad_creative_id", creativeId);
                    object.put("lang", LocaleUtils.getInstance().getLanguage(context));
                    object.put("zone", DevicesUtils.getTimeZoneName(context));
                    object.put("_ad_id", getAdzAppId());
                    object.put("_andr_id", DevicesUtils.getImei());
                    object.put("_dev_model", deviceInfo.get("_dev_model"));
                    object.put("_imei", imei);
                    object.put("_imsi", imsi);
                    object.put("_inst_time", instTime);
                    object.put("_inst_ver", CommonConfig.getInstallVersion(context));
                    object.put("_mac", mac);
                    object.put("_ori_chnl", UserAppHelper.getOriginalChannel());
                    object.put("_os_type", 1);
                    object.put("_dev_type", 1);
                    object.put("_os_version", deviceInfo.get("_os_ver"));
                    object.put("_region", DevicesUtils.getRegion(context));
                    object.put("_gaid", gaid);
                    object.put("_chnl_flag", chnlFlag);
                    object.put("_chnl2_flag", chnl2Flag);
                    object.put("_chnl_country", chnlCountry);
                    object.put("_chnl_azb", chnlAzb);
                    object.put("_chnl_ab", chnlAb);
                    object.put("_chnl_group", ChannelInfo.getInstance().getChannelGroup());
                    object.put("_oaid", oaid);
                    object.put("_cpu_abi", cpuAbi);
                    object.put("_cpu_num", DevicesUtils.getCpuCount());
                    // Divides the total by 1048576 (2^20) and truncates; for example, 4294967296
                    // gives 4096.
                    object.put("_memory_size", (int) (DevicesUtils.getTotalMemory(UserAppHelper.getApplication()) / 1048576L));
                    object.put("opengl_es_type", glEsType);
                    object.put("is_system_rooted", rooted ? 1 : 0);
                    object.put("pkg_md5", pkgMd5);
                    if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                        object.put("proxy", "1");
                    }
                    // Caller props are merged last and then cleared, so each updateUserProperties
                    // payload goes out with the next report built.
                    if (pendingUserProps != null && pendingUserProps.length() > 0) {
                        JsonPropsMerger.merge(pendingUserProps, object);
                        clearPendingUserProps();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object;
            }
        }, new UserInfoStatistics.ReportCondition() {
            @Override
            public boolean shouldReport() {
                // A report is due when no app version has been recorded (trigger 1) or the
                // recorded one differs from the current version (trigger 5).
                return shouldReportUserInfo(context);
            }

            @Override
            public void onReported() {
                // Recording the version here, after a report, is what stops the condition from
                // firing again for the same version.
                saveRequestVersionIfChanged(context);
            }
        }, new RemoteService() {
            @Override
            public String send(String url, String param, boolean newApi, SSLSocketFactory sslSocketFactory) throws IOException, JSONException, ServiceUnavailableException {
                // Unlike event uploads there is no backup line. The URL is the event host plus the
                // user path, or the test-server pref plus the same path.
                String requestUrl = HostProvider.getInstance().getHost("event") + "/UserStatServ/reportV2";
                boolean sendTestServer = CommonPrefs.getBoolean("NDS_SEND_TO_TEST_SERVER", false);
                if (sendTestServer) {
                    requestUrl = CommonPrefs.getString("NDS_INFO_TEST_SERVER", "") + "/UserStatServ/reportV2";
                }
                logUserInfo("Current request url is ==" + requestUrl + ",param is ==" + param);
                Object result = sendUserInfoRequest(context, requestUrl, param, sendTestServer);
                if (result != null) {
                    if (result instanceof String) {
                        JSONObject resJson;
                        try {
                            resJson = new JSONObject((String) result);
                        } catch (JSONException e) {
                            logUserInfo("request successful， but response is not valid date format.");
                            throw new ServiceUnavailableException("Service unavailable");
                        }
                        String code = resJson.getString("code");
                        String msg = resJson.getString("msg");
                        // Codes 0000, 3001, 3009 and 9999 count as accepted, and 3001 with a
                        // message also logs a warning. Any other code throws
                        // ServiceUnavailableException, while a missing code or msg throws
                        // JSONException from getString.
                        switch (code) {
                            case "0000":
                            case "3001":
                            case "3009":
                            case "9999":
                                if ("3001".equals(code) && !TextUtils.isEmpty(msg)) {
                                    StatisticLogger.logWarning("COM-NDStatisticHelper", "【紧急】用户属性接口存在报错信息，请根据报错信息联系对应开发。！！！，报错信息 = " + msg);
                                }
                                logUserInfo("Request successful res code is==" + code);
                                return "{code:0}";
                            default:
                                logUserInfo("request successful， but code is not valid");
                                throw new ServiceUnavailableException("Service unavailable");
                        }
                    }
                    // A non-String result logs and falls through to the final throw.
                    logUserInfo("Request successful but res fail");
                } else {
                    logUserInfo("Bad Request");
                }
                throw new ServiceUnavailableException("Service unavailable");
            }
        });
        userInfoInitialized = true;
    }

    /**
     * Re-reads the switch count on every call (default 2), logs when it changes, and returns one
     * less. For counts of 1 or more, this makes countNormalRequest switch after that many
     * normal-line failures.
     */
    private static int getSwitchSendCount() {
        int count = ParseUtils.parseInt(CommonConfig.getOnlineConfigParams("nds_switch_send_count"), 2);
        if (count != switchSendCount) {
            switchSendCount = count;
            printLog("当前最新的 NDS 请求 HOST SWITCH 次数即将生效 = " + count);
        }
        return switchSendCount - 1;
    }

    static void logUserInfo(String message) {
        LogUtils.log("COM-NDStatisticHelper【User Info】", message);
    }

    /**
     * Maps null and the empty string to null and returns any other string unchanged.
     */
    private static String emptyToNull(String value) {
        if (value != null && !"".equals(value)) {
            return value;
        }
        return null;
    }

    // 首次上报触发类型为 1，版本变化触发类型为 5
    private static boolean shouldReportUserInfo(Context context) {
        String saved = getRequestVersion(context);
        String current = UserAppHelper.getAppVersionName(context);
        // Sets triggerType as a side effect, so the report built right after carries the reason.
        // For example, no recorded version gives 1; recorded 1.0 with current 1.1 gives 5; equal
        // versions return false.
        if (saved == null) {
            triggerType = 1;
            return true;
        }
        if (!saved.equals(current)) {
            triggerType = 5;
            return true;
        }
        return false;
    }

    /**
     * Picks the apiVer sent with each event upload: 4.0 or 3.8 for registered users depending on
     * newApi, 3.5 otherwise. The payload is encoded and signed, and a signing failure leaves sign
     * out.
     */
    private static Map<String, String> buildEventParams(String data, boolean newApi) {
        HashMap<String, String> map = new HashMap<>();
        String apiVersion;
        if (isUserRegister()) {
            if (newApi) {
                apiVersion = "4.0";
            } else {
                apiVersion = "3.8";
            }
        } else {
            apiVersion = "3.5";
        }
        printLog("【NDStatistic】 Current Use Api Version = " + apiVersion);
        map.put("apiVer", apiVersion);
        map.put("ENCODE_DATA", CryptoUtils.encode(data));
        try {
            map.put("sign", CryptoUtils.sign(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private static void saveRequestVersion(Context context, String version) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("NSStatistics_StatisticHelper", Context.MODE_PRIVATE);
        }
        // apply writes asynchronously: the value is visible through prefs at once but may reach
        // disk later.
        prefs.edit().putString("Request_Version_Key", version).apply();
    }
}
