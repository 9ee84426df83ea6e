/*
 * Fetches a remote parameter configuration on a background scheduler, keeps the latest copy in
 * SharedPreferences and serves its values as strings. Call init first to supply the context and
 * RequestQueue, then update or refreshConfig to build the request fields and start a one-thread
 * scheduler. Its SyncTask runs fetchConfig (encoded query, Volley POST, blocking wait of up to 10
 * s, AES decrypt) and then parseResponse, which records server time and zone and the abValueMap
 * events, and stores paramValueMap or reuses the stored copy when told "same". Failures retry
 * every 5 s; after success, or after 10 failures, a fresh scheduler waits 30 minutes. abValueMap
 * events are reported to a callback endpoint, with up to three retries 10 s apart.
 */
package app.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.AppType;
import com.common.common.CommonConfig;
import com.common.common.UserAppHelper;
import com.common.common.statistic.NdStatisticHelper;
import com.common.common.statistic.StatisticHelper;
import com.common.common.utils.AdSourceHelper;
import com.common.common.utils.AesUtils;
import com.common.common.utils.ChannelInfo;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.LogUtils;
import com.common.common.utils.NamedThreadFactory;
import com.common.common.utils.PreferenceStore;
import com.common.common.utils.RequestVersionHelper;
import com.common.common.utils.StartCountHelper;
import com.common.common.net.HostProvider;
import com.common.common.net.NetworkUtils;
import com.common.common.CommonPrefs;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton; every reader and writer goes through getInstance, so paramValues and the
 * cached server time are shared by all callers.
 */
public class OnlineConfig {

    private static final String TAG = "COM-NewOnlineParams";
    private static final String REQUEST_TAG = "OnlineConfigNewThread";
    private static final String CALLBACK_REQUEST_TAG = "OnlineConfigNewCallbackThread";
    private static final String AES_KEY_STRING = "REPLACE_WITH_KEY";
    private static final String AES_IV_STRING = "0000000000000000";
    
    private static final Object LOCK = new Object();
    
    private static volatile OnlineConfig instance;

    /**
     * Maps each abValueMap event name to its payload string, plus "<event>_RETRY_COUNT" entries
     * while a callback for that event is pending; parseResponse replaces the whole map on each
     * response that carries abValueMap.
     */
    private ConcurrentHashMap<String, String> abValueCache;
    /**
     * Event names still waiting for a successful callback; a copy-on-write list lets
     * dispatchPendingEvents iterate over a snapshot while onCallbackResult or retryCallback remove
     * names.
     */
    private List<String> eventNames = new CopyOnWriteArrayList<>();

    private Context context;
    private static String HASH_KEY_NAME = "REQUEST_HASH_KEY";
    /**
     * Set to true once, after the first successful sync; it is never reset to false.
     */
    private volatile boolean synced = false;

    private String serverTimeZone;
    public static String PREFS_NAME = "onlineSp2";
    public static String CACHE_KEY = "onlineJson2";
    
    /**
     * Last server timestamp received, lazily restored from preferences; 0 means none is known.
     */
    private Long serverTime;
    
    /**
     * Hash of the last stored config, sent back as cache_code so the server can answer with
     * resultCache "same".
     */
    private String requestHash;
    
    /**
     * Request fields from the last refreshConfig, reused by startSync.
     */
    private Map<String, Object> params;
    
    private RequestQueue requestQueue;

    /**
     * Flattened parameter values, null until the first loadParamValues call creates the map.
     */
    private ConcurrentHashMap<String, String> paramValues;

    /**
     * SystemClock.elapsedRealtime() at the moment serverTime was received; getServerTimeNow adds
     * the time elapsed since then to serverTime.
     */
    public Long dynamicServerTime;
    
    /**
     * True while a SyncTask run is in progress; startSync checks it so it does not restart the
     * scheduler during a fetch.
     */
    boolean syncing = false;

    /**
     * Changed when a request fails with a network error, so the next attempt can use whatever host
     * HostProvider now returns.
     */
    private String baseUrl = HostProvider.getInstance().getBaseUrl("remotecfg");

    /**
     * Stores the server timestamp together with the local monotonic clock reading taken at the
     * same moment, in memory and in preferences, so the offset survives a restart of the process.
     */
    private void saveServerTime(long serverTime) {
        this.serverTime = serverTime;
        dynamicServerTime = SystemClock.elapsedRealtime();
        PreferenceStore.getInstance().putLong(UserAppHelper.getAppContext(), "DBT_ServerTimeKey", serverTime);
        PreferenceStore.getInstance().putLong(UserAppHelper.getAppContext(), "DBT_DynamicServerTimeKey", dynamicServerTime);
    }

    /**
     * A null zone is ignored, so an earlier stored zone stays in effect.
     */
    void saveTimeZone(String timeZone) {
        if (timeZone == null) {
            return;
        }
        this.serverTimeZone = timeZone;
        PreferenceStore.getInstance().putString(UserAppHelper.getAppContext(), "DBT_ServerTimeZoneKey", timeZone);
    }

    /**
     * Lazily restores the zone from preferences; an empty stored value (never saved) is reported
     * as null.
     */
    public String getServerTimeZone() {
        if (serverTimeZone == null) {
            serverTimeZone = PreferenceStore.getInstance()
                    .getString(UserAppHelper.getAppContext(), "DBT_ServerTimeZoneKey", "");
        }
        if (TextUtils.isEmpty(serverTimeZone)) {
            return null;
        }
        return serverTimeZone;
    }

    /**
     * A missing preference defaults to 0, which getServerTimeNow treats as "no server time".
     */
    private long getServerTime() {
        if (serverTime == null) {
            serverTime = PreferenceStore.getInstance()
                    .getLong(UserAppHelper.getAppContext(), "DBT_ServerTimeKey", 0L);
        }
        return serverTime;
    }

    private long getDynamicServerTime() {
        if (dynamicServerTime == null) {
            dynamicServerTime = PreferenceStore.getInstance()
                    .getLong(UserAppHelper.getAppContext(), "DBT_DynamicServerTimeKey", 0L);
        }
        return dynamicServerTime;
    }

    /**
     * Zeroes both values in memory and in preferences, so later calls to getServerTimeNow return 0
     * until a new response arrives.
     */
    private void resetServerTime() {
        serverTime = 0L;
        dynamicServerTime = 0L;
        PreferenceStore.getInstance().putLong(UserAppHelper.getAppContext(), "DBT_ServerTimeKey", 0L);
        PreferenceStore.getInstance().putLong(UserAppHelper.getAppContext(), "DBT_DynamicServerTimeKey", 0L);
    }

    private OnlineConfig() {
    }

    /**
     * Returns "0000" only when the response's code is "0000" and paramValueMap was handled; any
     * parse error, such as a non-object body, a missing code or a missing paramValueMap, is caught
     * and gives "-1", and the task then retries. Time, zone and abValueMap are stored before the
     * code is checked, so they are updated even when the code signals failure.
     */
    private String parseResponse(Context context, String response) {
        
        String jsonCode = "-1";

        try {
            JsonParser parser = new JsonParser();
            JsonObject root = (JsonObject) parser.parse(response);

            JsonElement codeJsonElement = root.get("code");
            JsonElement dateJsonElement = root.get("unixTimeStamp");
            if (dateJsonElement != null) {
                saveServerTime(dateJsonElement.getAsLong());
            }
            JsonElement zoneElement = root.get("zoneTime");
            if (zoneElement != null) {
                saveTimeZone(zoneElement.getAsString());
            }
            JsonElement abValueJsonElement = root.get("abValueMap");
            if (abValueJsonElement != null) {
                LogUtils.log(TAG, "解析到abValueMap");
                JsonObject jsonObject = abValueJsonElement.getAsJsonObject();
                if (jsonObject != null) {
                    // A new map is built instead of clearing the old one, so pending retry-count
                    // keys from earlier events are dropped along with them.
                    abValueCache = new ConcurrentHashMap<>();
                    eventNames.clear();
                    Set<String> keys = jsonObject.keySet();
                    for (String key : keys) {
                        eventNames.add(key);
                        abValueCache.put(key, jsonObject.get(key).getAsString());
                    }
                    LogUtils.log(TAG, abValueCache.toString());
                }
            }

            // A failed call to getAsJsonObject on paramValueMap is caught by the outer handler,
            // which then returns "-1".
            if (codeJsonElement.isJsonPrimitive()) {
                if ("0000".equals(codeJsonElement.getAsJsonPrimitive().getAsString())) {
                    // 请求成功
                    JsonObject jsonObject = (JsonObject) root.get("paramValueMap");
                    // 如果服务器返回标识要求使用缓存
                    boolean resultCache = jsonObject.has("resultCache") && "same".equals(jsonObject.get("resultCache").getAsString());

                    // Cache path: the stored JSON is reused, re-stamped with the current request
                    // version, saved again and reloaded; an error here is only logged and the
                    // method still returns "0000".
                    if (resultCache) {
                        SharedPreferences prefs = getPrefs(UserAppHelper.getAppContext());
                        String cachedJson = prefs.getString(CACHE_KEY, "");

                        try {
                            JsonParser objParser = new JsonParser();
                            JsonObject cachedObj = (JsonObject) objParser.parse(cachedJson);

                            cachedObj.addProperty("_cur_req_ver", RequestVersionHelper.getInstance().getRequestVersion(context));
                            String responseString = cachedObj.toString();
                            saveToPrefs(context, CACHE_KEY, responseString);

                            loadParamValues(responseString);
                            LogUtils.log(TAG, "请求缓存生效中，缓存参数配置 = " + responseString);
                        } catch (Exception e) {
                            LogUtils.log(TAG, "请求缓存生效中，本地配置合并版本号失败");
                        }

                        LogUtils.log(TAG, "请求缓存生效中，忽略下发的参数配置");
                    } else {
                        // Fresh path: the version stamp becomes one more entry of the stored
                        // config, so it also appears as a parameter in paramValues.
                        jsonObject.addProperty("_cur_req_ver", RequestVersionHelper.getInstance().getRequestVersion(context));
                        String configJson = jsonObject.toString();

                        // The hash is saved only on this path, so a "same" reply keeps the earlier
                        // hash.
                        if (root.has("resultHashCode")) {
                            JsonElement cacheCodeElement = root.get("resultHashCode");
                            String cacheCode = cacheCodeElement.getAsString();
                            saveRequestHash(cacheCode);

                            LogUtils.log(TAG, "保存下发的参数配置，hash = " + cacheCode);
                        }

                        saveToPrefs(context, CACHE_KEY, configJson);
                        loadParamValues(configJson);
                        LogUtils.log(TAG, "请求缓存不生效，保存下发的参数配置");
                    }
                    jsonCode = "0000";
                }
            }
        } catch (Exception e) {

            UserAppHelper.logInfo(TAG,
                    "同步程序异常，返回数据解析异常:" + e);
        }

        return jsonCode;
    }

    /**
     * Creates a new single-thread scheduler each time and makes it the current one; with fixed
     * delay, the next run starts only `period` ms after the previous run has finished, so fetches
     * never overlap within one scheduler.
     */
    private void scheduleSync(Context context, RequestQueue requestQueue,
                              Map<String, Object> params, long delay, long period) {

        ScheduledExecutorService scheduler =
                Executors.newScheduledThreadPool(1, new NamedThreadFactory("OnlineConfigNewThreadPool"));

        SyncTask syncTask = new SyncTask(scheduler, context, requestQueue, params);
        scheduler.scheduleWithFixedDelay(syncTask, delay, period, TimeUnit.MILLISECONDS);

        this.scheduler = scheduler;
    }

    /**
     * Shuts the given scheduler down before creating its replacement; shutdown lets a task that is
     * already running finish but cancels its later runs, so only the new scheduler keeps syncing.
     */
    private void restartScheduler(ScheduledExecutorService scheduler,
                                  Context context, RequestQueue requestQueue, Map<String, Object> params, long delay, long period) {
        shutdownScheduler(scheduler);
        scheduleSync(context, requestQueue, params, delay, period);

    }

    /**
     * The scheduler most recently created by scheduleSync; each SyncTask holds its own reference
     * to the scheduler that runs it.
     */
    ScheduledExecutorService scheduler;

    /**
     * Serialises params to JSON with Gson, sends its encoding and signature in the query string of
     * a POST, and blocks the scheduler thread for up to 10 000 ms. The RequestFuture serves as
     * both the success and the error listener, so a Volley error surfaces as ExecutionException
     * and a slow reply as TimeoutException, both handled by SyncTask.run. The body is
     * AES-decrypted before it is returned.
     */
    private String fetchConfig(Context context, RequestQueue requestQueue,
                               final Map<String, Object> params)
            throws Exception {

        RequestFuture<String> future = RequestFuture.newFuture();
        Gson gson = new Gson();
        String requestJson = gson.toJson(params);

        UserAppHelper.logInfo(TAG, "请求参数为 == " + requestJson);

        String encodeData = CryptoUtils.encode(requestJson);
        String requestSign = CryptoUtils.sign(requestJson);
        String versionCode = "1.1";

        String query = String.format(Locale.ENGLISH, "?ENCODE_DATA=%s&sign=%s&scVer=%s", encodeData, requestSign, versionCode);
        String fullUrl = getFullUrl("/DbtRemoteConfig/getParameter/obtain" + query);

        Request<String> request = new StringRequest(Request.Method.POST,
                fullUrl, future, future) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        request.setTag(REQUEST_TAG);
        requestQueue.add(request);

        String result = future.get(10000, TimeUnit.MILLISECONDS);
        String jsonResult = AesUtils.decrypt(result, AES_KEY_STRING, AES_IV_STRING);
        UserAppHelper.logInfo(TAG, "json解密成功：" + jsonResult);

        return jsonResult;
    }

    /**
     * Extends TimerTask but is only run as a Runnable by a ScheduledExecutorService. runCount
     * counts consecutive failed attempts of this task and also serves as the retry count that
     * reportSyncSuccess reports.
     */
    class SyncTask extends TimerTask {

        private Context context;
        private ScheduledExecutorService scheduler;
        private RequestQueue queue;
        private Map<String, Object> params;
        private int runCount;

        public SyncTask(ScheduledExecutorService scheduler, Context context,
                           RequestQueue queue, Map<String, Object> params) {
            this.context = context;
            this.scheduler = scheduler;
            this.queue = queue;
            this.params = params;
        }


        /**
         * Network-level failures fetch the base URL again before the retry; replies that parse
         * badly reach scheduleRetry without that step.
         */
        private void handleSyncError(Exception e) {
            if (e != null) {
                UserAppHelper.logInfo(TAG,
                String.format("同步失败，err:%s", e.getMessage()));
            }
            baseUrl = HostProvider.getInstance().getBaseUrl("remotecfg");
            scheduleRetry();
        }

        /**
         * Below 10 failures nothing is rescheduled here, because the fixed-delay schedule already
         * runs the task again after 5 s. On the 10th failure (about 10 attempts × 5 s plus request
         * time) failure is reported and this scheduler is replaced by one that first waits 30
         * minutes.
         */
        private void scheduleRetry() {
            runCount++;
            UserAppHelper.logInfo(TAG, String.format("同步失败，重试runCount:%s", runCount
                            + "--当前时间:" + System.currentTimeMillis()));

            if (runCount >= 10) {
                UserAppHelper.logInfo(TAG, String.format("同步失败，重复" + runCount
                                + "次，然后间隔1800000毫秒在开始同步"));

                reportSyncFailed();
                runCount = 0;
                restartScheduler(scheduler, context, queue, params, 30 * 60 * 1000, 5000);
            }
        }


        private void handleEmptyResponse() {
            UserAppHelper.logInfo(TAG, "json解析数据为空，准备重试");
            scheduleRetry();
        }

        /**
         * Success reports, ends the trace point, completes the launch task, swaps in a 30-minute
         * scheduler and then sets the synced flag. Network exceptions retry; any other exception
         * shuts the scheduler down with no replacement, so syncing stops until startSync or
         * refreshConfig runs. The finally block always clears the syncing flag.
         */
        @Override
        public void run() {
            markSyncing();
            try {
                // Start is reported only for the first attempt in a sequence of retries.
                if (runCount == 0) {
                    reportSyncStart();
                }
                String jsonString = fetchConfig(context, queue, params);
                String code = parseResponse(context, jsonString);
                if ("0000".equals(code)) {
                    reportSyncSuccess(runCount);

                    SyncTrace.Point.end(SyncTrace.Point.ONLINE_CONFIG);

                    UserAppHelper.logInfo(TAG, "同步成功,30分钟后再次同步,数据=" + jsonString);
                    runCount = 0;
                    UserAppHelper.getInstance().onLaunchTaskComplete("updateOnlineConfig2", false);
                    restartScheduler(scheduler, context, queue, params, 30 * 60 * 1000, 5000);
                    setSynced();
                    LogUtils.log(TAG, "通知在线参数已经拿到, 结果 " + isSynced());
                } else {
                    handleEmptyResponse();
                }
            } catch (InterruptedException e) {
                handleSyncError(e);
                // Restores the interrupt flag that was cleared by catching InterruptedException,
                // after the retry bookkeeping.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                handleSyncError(e);
            } catch (TimeoutException e) {
                handleSyncError(e);
            } catch (Exception e) {
                UserAppHelper.logInfo(TAG,
                        "同步程序异常，err:" + e);
                shutdownScheduler(scheduler);
            } finally {
                clearSyncing();
            }
        }
    }

    /**
     * Null is allowed because the first refreshConfig call passes the scheduler field before any
     * scheduler exists.
     */
    private void shutdownScheduler(ScheduledExecutorService scheduler) {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * Get instance
     */
    public static OnlineConfig getInstance() {
        // Double-checked locking on LOCK; the volatile field makes the fully built instance
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new OnlineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * apply() writes to disk asynchronously; the in-memory SharedPreferences already hold the new
     * value when this returns.
     */
    private void saveToPrefs(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Loads paramValues from the stored JSON the first time a value is read, so values from the
     * last session are available before any sync. Returns "" for an unknown key or on any
     * exception; a stored empty string cannot be told apart from a missing key.
     */
    public static String getCachedParam(String key) {
        String result = "";
        try {
            if (getInstance().paramValues == null) {
                SharedPreferences prefs = getPrefs(UserAppHelper.getAppContext());
                String cachedJson = prefs.getString(CACHE_KEY, "");
                getInstance().loadParamValues(cachedJson);
            }
            if (getInstance().paramValues.containsKey(key)) {
                result = getInstance().paramValues.get(key);
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Returns a copy, so callers can modify it without affecting the shared map.
     */
    HashMap<String,String> getCachedParams() {
        if (getInstance().paramValues == null) {
            SharedPreferences prefs = getPrefs(UserAppHelper.getAppContext());
            String cachedJson = prefs.getString(CACHE_KEY, "");
            loadParamValues(cachedJson);
        }
        return new HashMap<>(getInstance().paramValues);
    }

    /**
     * Creates the shared map if needed, then replaces its contents with the top-level entries of
     * cachedJson. Primitives keep their bare text (the JSON string "abc" becomes abc), while
     * objects and arrays keep their JSON text. An empty string or "{}" leaves the current values
     * untouched, but a parse failure empties the map.
     */
    private void loadParamValues(String cachedJson) {
        if (getInstance().paramValues == null) {
            getInstance().paramValues = new ConcurrentHashMap<>();
        }

        if (TextUtils.isEmpty(cachedJson) || "{}".equals(cachedJson)) {
            return;
        }

        try {
            JsonParser parser = new JsonParser();
            JsonObject object = (JsonObject) parser.parse(cachedJson);
            getInstance().paramValues.clear();
            Set<String> keys = object.keySet();
            for (String key : keys) {
                String value = "";
                JsonElement element = object.get(key);
                if (element != null && element.isJsonPrimitive()) {
                    value = element.getAsString();
                } else if (element != null) {
                    value = element.toString();
                }
                if (value != null && key != null) {
                    getInstance().paramValues.put(key, value);
                }
            }
        } catch (Exception e) {
            getInstance().paramValues.clear();
        }
    }

    /**
     * Sets the context and queue that refreshConfig, update and sendCallback use, and restores the
     * saved hash so the first request can already send cache_code.
     */
    public static OnlineConfig init(Context context, RequestQueue requestQueue) {
        OnlineConfig instance = OnlineConfig.getInstance();
        instance.requestQueue = requestQueue;
        instance.context = context;

        instance.loadRequestHash();

        return instance;
    }

    /**
     * Empty override arguments fall back to values from UserAppHelper. Any exception while
     * building is rethrown as a RuntimeException, so refreshConfig fails instead of sending an
     * incomplete request.
     */
    private Map<String, Object> buildRequestParams(Context context, String chnl_os, String chnl_act, String app_version) {
        try {
            String marketChannel = UserAppHelper.getMarketChannel();
            String versionName = UserAppHelper.getAppVersionName(context);
            String channel = UserAppHelper.getChannel();
            String chnlFromOpen = TextUtils.isEmpty(chnl_os) ? marketChannel : chnl_os;
            String chnlFromClickLink = TextUtils.isEmpty(chnl_act) ? channel : chnl_act;
            String appVersion = TextUtils.isEmpty(app_version) ? versionName : app_version;
            // The _dbt_id field depends on the app type: for SDK builds it comes from
            // AdSourceHelper, otherwise it is the resolved open channel.
            String dbtIdString = AppType.SDK.equals(UserAppHelper.getAppType())
                    ? AdSourceHelper.getDbtId(UserAppHelper.getAppContext())
                    : chnlFromOpen;

            // 获取北京时间
            TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
            // Install time is sent as text in the Asia/Shanghai zone, whatever the device zone is.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTime = UserAppHelper.getInstallTime();
            fmt.setTimeZone(tz);
            Date date = new Date(installTime);
            String installTimeText = fmt.format(date);
            int appDebugStatic = CommonConfig.getAppDebugStatic();
            boolean isTest = false;
            // Any non-zero debug setting marks the request as a test request.
            if (appDebugStatic != 0) {
                isTest = true;
            }

            Map<String,Object> requestParams = new HashMap<>();
            requestParams.put("_pkg", UserAppHelper.getPackageName(context));
            requestParams.put("_manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER);
            requestParams.put("_brand", Build.BRAND == null ? "UNKNOWN" : Build.BRAND);
            requestParams.put("afsource", UserAppHelper.getAfSource());
            requestParams.put("afcampaign", UserAppHelper.getAfCampaign());
            requestParams.put("zone", DevicesUtils.getTimeZoneName(context));
            requestParams.put("_ad_id", CommonConfig.getAdzConfigAppId());
            requestParams.put("_dev_model", Build.MODEL != null ? Build.MODEL : "UNKNOWN");
            requestParams.put("_inst_time", installTimeText);
            requestParams.put("_inst_ver", CommonConfig.getInstallVersion(context));
            requestParams.put("_ori_chnl", UserAppHelper.getOriginalChannel());
            requestParams.put("_os_version", Build.VERSION.SDK_INT);
            requestParams.put("_chnl_flag", ChannelInfo.getInstance().getChannelFlag());
            requestParams.put("_chnl2_flag", ChannelInfo.getInstance().getChannel2Flag());
            requestParams.put("_chnl_country", ChannelInfo.getInstance().getChannelCountry());
            requestParams.put("_chnl_azb", ChannelInfo.getInstance().getChannelAzb());
            requestParams.put("_chnl_ab", ChannelInfo.getInstance().getChannelAb());
            requestParams.put("_dbt_id", dbtIdString);
            requestParams.put("_dev_id", DevicesUtils.getOrCreateDeviceId(false));
            requestParams.put("_chnl", chnlFromClickLink);
            requestParams.put("lang", LocaleUtils.getInstance().getLanguage(context));
            requestParams.put("_app_version", appVersion);
            requestParams.put("is_new", isNewUser());
            requestParams.put("_region", DevicesUtils.getRegion(context));
            requestParams.put("client_callback", true);
            // cache_code is sent only when a hash was received earlier or restored by init.
            if (getCacheCode() != null) {
                requestParams.put("cache_code", getCacheCode());
            }
            if (isTest) {
                requestParams.put("is_test", true);
            }

            // 添加服务包的代理字段
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                requestParams.put("proxy", "1");
            }
            if (!TextUtils.isEmpty(AdSourceHelper.getCompanyName())) {
                requestParams.put("_company_name", AdSourceHelper.getCompanyName());
            }

            // 用户设置的用户属性
            try {
                // User properties are added last, so a property with the same name overwrites a
                // built-in field; a JSONException here is only logged, and the request goes out
                // without them.
                Map<String, Object> userProps = NdStatisticHelper.getCachedUserProps();
                if (userProps != null) {
                    LogUtils.info(TAG, "用户设置的用户属性为 = " + userProps.toString());

                    Set<String> keys = userProps.keySet();
                    for (String key : keys) {
                        requestParams.put(key, userProps.get(key));
                    }
                } else {
                    LogUtils.warn(TAG, "注意，用户设置的用户属性获取不到");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return requestParams;
        } catch (Exception e) {
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }


    /**
     * Rebuilds the request fields and restarts syncing at once (delay 0, then every 5 s until
     * success or 10 failures), whether or not a run is already in progress.
     */
    public OnlineConfig refreshConfig(String chnl_os, String chnl_act, String app_version) {
        params = buildRequestParams(context, chnl_os, chnl_act, app_version);
        long delay = 0;
        long period = 5000;
        restartScheduler(scheduler, context, requestQueue, params, delay, period);
        return getInstance();
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * 通知属性是否已经获取到
     */
    public void setSynced() {
        this.synced = true;
    }

    /**
     * Off unless the preference is set; each of the three report methods returns early when it is
     * off.
     */
    public boolean isReportEnabled() {
        return CommonPrefs.getBoolean("isReportDBTOnlineConfigSyncResult", false);
    }

    /**
     * A start count of 0 or 1 counts as a new user.
     */
    public boolean isNewUser() {
        return StartCountHelper.getInstance().getStartCount(UserAppHelper.getAppContext()) < 2;
    }

    /**
     * Sends a callback for each event name still pending; dispatchEvent skips any event whose
     * callback is already in flight.
     */
    public void dispatchPendingEvents() {
        if (!eventNames.isEmpty()) {
            LogUtils.log(TAG, "【callback】 通知事件上报,所有abValueMap事件");
            for (String eventName : eventNames) {
                dispatchEvent(eventName);
            }
        }
    }

    /**
     * Registers the launch task only when the network is up, refreshes host resolution and starts
     * a sync with no overrides; SyncTask completes the launch task and ends the trace point only
     * after a successful sync.
     */
    public OnlineConfig update() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            UserAppHelper.getInstance().registerLaunchTask("updateOnlineConfig2", false);
        }
        SyncTrace.Point.begin(SyncTrace.Point.ONLINE_CONFIG);
        HostProvider.getInstance().refreshHosts();
        return refreshConfig("", "", "");
    }

    public String getCacheCode() {
        return requestHash;
    }

    /**
     * Empty hashes are ignored, so a reply without resultHashCode never erases the saved one.
     */
    void saveRequestHash(String hash) {
        if (!TextUtils.isEmpty(hash)) {
            this.requestHash = hash;
            SharedPreferences prefs = getPrefs(UserAppHelper.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(HASH_KEY_NAME, hash);
            editor.apply();
        }
    }

    /**
     * Loads into memory only a non-empty saved hash, leaving requestHash null otherwise.
     */
    void loadRequestHash() {
        LogUtils.log(TAG, "getCachedRequestHash begin...");
        String hash = getPrefs(UserAppHelper.getAppContext()).getString(HASH_KEY_NAME, "");
        if (!TextUtils.isEmpty(hash)) {
            LogUtils.log(TAG, "getCachedRequestHash " + hash);
            this.requestHash = hash;
        }
    }

    /**
     * Restarts with the fields from the last refreshConfig; returns false and does nothing while a
     * run is active.
     */
    public boolean startSync() {
        if (!syncing) {
            restartScheduler(scheduler, context, requestQueue, params, 0, 5000);
            return true;
        }
        return false;
    }

    void markSyncing() {
        syncing = true;
    }

    void clearSyncing() {
        syncing = false;
    }

    /**
     * Estimates the current server time from the last server timestamp plus the monotonic time
     * elapsed since it arrived. Example: server time 1 000 000 saved when elapsedRealtime was 5
     * 000, now 8 000, result 1 003 000. elapsedRealtime restarts from zero after a reboot, so a
     * saved reading greater than now cannot be used; the values are reset and the method returns
     * 0.
     */
    public long getServerTimeNow() {
        long serverTime = getServerTime();
        if (serverTime == 0) {
            return 0L;
        }

        long now = SystemClock.elapsedRealtime();
        long dynamicServerTime = getDynamicServerTime();
        if (dynamicServerTime == 0 || dynamicServerTime > now) {// 以前保存的时差不可用，重置
            resetServerTime();
            return 0L;
        }

        return serverTime + (now - dynamicServerTime);
    }
    
    private void reportSyncFailed() {
        if (!isReportEnabled()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "failed");
        StatisticHelper.logWithAttributes("DBTOnlineConfig2", params, 1);
        StatisticHelper.logEventNoParams("DBTOnlineConfigFailed2", 4);
    }

    /**
     * retryCount is the number of failed attempts before this success, 0 when the first attempt
     * succeeded.
     */
    private void reportSyncSuccess(int retryCount) {
        if (!isReportEnabled()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "success");
        params.put("count", retryCount);
        StatisticHelper.logWithAttributes("DBTOnlineConfig2", params, 1);
        StatisticHelper.logEventNoParams("DBTOnlineConfigSuccess2", 4);
    }

    private void reportSyncStart() {
        if (!isReportEnabled()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "start");
        StatisticHelper.logWithAttributes("DBTOnlineConfig2", params, 1);
        StatisticHelper.logEventNoParams("DBTOnlineConfigStart2", 4);
    }

    /**
     * Fetches the base URL lazily if it is still empty; every path given is appended to it
     * unchanged.
     */
    private String getFullUrl(String uri) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = HostProvider.getInstance().getBaseUrl("remotecfg");
        }
        UserAppHelper.logInfo(TAG, "getFullUrl" + "  " + "curBaseUrl:" + baseUrl);
        return baseUrl + uri;
    }

    /**
     * Sends only events that are still cached and have no retry-count key. Writing "0" before
     * sending marks the callback as in flight, so repeated dispatch calls do not send duplicates.
     */
    public void dispatchEvent(String eventName) {
        if (abValueCache != null && abValueCache.containsKey(eventName)) {
            LogUtils.log(TAG, "【callback】匹配到事件名称 = " + eventName);

            String retryCountKey = eventName + "_RETRY_COUNT";
            // 若有retry count key,表示正在重试
            if (abValueCache.containsKey(retryCountKey)) {
                LogUtils.log(TAG, "匹配到事件名称 = " + eventName + " 当前重试次数 = " + abValueCache.get(retryCountKey));
                return;
            }
            LogUtils.log(TAG, "【callback】上报事件名称 = " + eventName);
            abValueCache.put(retryCountKey, "0");
            sendCallback(eventName);
        }
    }

    /**
     * Returns silently when the event's payload has already been removed by a success or by giving
     * up. The payload is encoded and signed into the query string like the config request; an
     * "0000" code after decryption counts as success, and a null decrypt result, bad JSON, another
     * code or a Volley error count as failure.
     */
    void sendCallback(final String eventName) {
        String eventData = abValueCache.get(eventName);
        if (eventData == null) {
            return;
        }

        String dataUrl = getFullUrl("/DbtRemoteConfig/getParameter/callback");
        String baseEncodeData = CryptoUtils.encode(eventData);
        String baseEncodeSign = null;
        try {
            baseEncodeSign = CryptoUtils.sign(eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String query = String.format(Locale.ENGLISH,"?ENCODE_DATA=%s&sign=%s",baseEncodeData,baseEncodeSign);
        String fullUrl = dataUrl + query;

        LogUtils.log(TAG, "【callback】上报事件名称 = " + eventName + " 上报数据 = " + eventData + " 上报地址 = " + fullUrl);

        StringRequest callbackRequest = new StringRequest(Request.Method.POST, fullUrl, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String jsonString) {
                        String result = AesUtils.decrypt(jsonString, AES_KEY_STRING, AES_IV_STRING);
                        LogUtils.log(TAG, "【callback】json解密成功：" + result);
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String resultCode = jsonObject.getString("code");
                                if ("0000".equals(resultCode)) {
                                    onCallbackResult(true, eventName);
                                } else {
                                    onCallbackResult(false, eventName);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onCallbackResult(false, eventName);
                            }
                        } else {
                            onCallbackResult(false, eventName);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onCallbackResult(false, eventName);
                    }
                }) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }
        };

        callbackRequest.setTag(CALLBACK_REQUEST_TAG);
        requestQueue.add(callbackRequest);
    }

    /**
     * Success removes the payload, the name and the retry key together, so the event is not sent
     * again until a new abValueMap brings it back.
     */
    void onCallbackResult(boolean success, final String eventName) {
        if (success) {
            abValueCache.remove(eventName);
            eventNames.remove(eventName);
            abValueCache.remove(eventName + "_RETRY_COUNT");
            LogUtils.log(TAG, "【callback】" + eventName + " 上报成功，移除缓存。");
        } else {
            LogUtils.log(TAG, "【callback】" + eventName + " 10s 后重试上报。");
            retryCallback(eventName);
        }
    }

    /**
     * Counter trace: dispatch sets 0; failures raise it to 1, 2 and 3, each followed by a resend
     * after 10 s on the main looper; a failure at 3 drops the event. That makes four sends at
     * most. A missing counter, for example after parseResponse replaced the map, ends the retries
     * without a resend.
     */
    void retryCallback(final String eventName) {
        String retryCountKey = eventName + "_RETRY_COUNT";

        String countStr = abValueCache.get(retryCountKey);

        if (countStr != null) {
            int count = Integer.parseInt(countStr);
            if (count < 3) {
                abValueCache.put(retryCountKey, String.valueOf(count + 1));
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCallback(eventName);
                    }
                }, 1000 * 10);
            } else {
                // 重试次数达到最大重试次数 3 次,清除此事件名
                abValueCache.remove(eventName);
                eventNames.remove(eventName);
                // 移除重试次数对应的key
                abValueCache.remove(retryCountKey);
            }
        }
    }

}
