/*
 * Records app event counts and durations in memory, writes them to a local database and uploads
 * them in batches to a report endpoint. The static onEvent methods all funnel into
 * recordStatistic, which merges or adds beans in the shared caches under the class lock;
 * initialize must run first or events are dropped with a warning. A single-thread scheduler runs
 * UploadPollTask, which flushes the caches to the database, picks one batch, posts it encrypted
 * and signed, and deletes its rows when the server answers "0". After a success polling pauses for
 * a remotely configured interval, and after fifteen failures for 60 seconds.
 */
package com.common.common.statistic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.common.common.AppType;
import com.common.common.CommonConfig;
import com.common.common.UserAppHelper;
import com.common.common.net.HostProvider;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.AdSourceHelper;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.FirstLaunchHelper;
import com.common.common.utils.LogUtils;
import com.common.common.utils.NamedThreadFactory;
import com.common.common.utils.ParseUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.utils.AFInfoUtils;

import app.onlineconfig.RemoteConfig;
import session.AfIdProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Singleton whose fields are shared by event callers, the flush executor and the scheduler thread;
 * cache copy-and-clear is guarded by the class lock, while the scheduling methods synchronize on
 * the instance.
 */
public class StatisticsAgent {

    /**
     * Only changes what buildUrl logs; the URL it returns does not depend on this flag.
     */
    private static boolean testMode = false;
    private static volatile StatisticsAgent instance;
    private CacheFlushTask cacheFlushTask;
    /**
     * Merge cache: in accumulated mode it holds one bean per event, label and date key, so
     * repeated events add to the same bean; otherwise every event gets a random key.
     */
    private ConcurrentHashMap<String, StatisticsBean> cacheMap;
    /**
     * Holds each newly created bean in creation order; non-accumulated flushes save from it, and
     * flushCacheToDb always empties it, even when it keeps cacheMap while offline.
     */
    private CopyOnWriteArrayList<StatisticsBean> cacheList;
    private Context context;
    /**
     * Events recorded while reporting is on since the last reset; checkClickThreshold and
     * flushCacheToDb set it back to 0.
     */
    private int clickCount;
    private ExecutorService executor;
    /**
     * Set true by each UploadPollTask run and false by isDbReady when there is no helper; while
     * false, recordStatistic triggers no threshold flush.
     */
    private boolean reporting = false;
    private RequestQueue requestQueue;
    private StatisticsDbHelper dbHelper;
    /**
     * Set only at the end of initialize; onEventTimes and onEventDuration log a warning and drop
     * the event while it is false.
     */
    private static boolean initialized = false;
    private ScheduledExecutorService scheduler;
    /**
     * Future of the current poll schedule; every new schedule cancels the previous one first, so
     * at most one poll task stays active.
     */
    private ScheduledFuture<?> scheduledTask;
    private Gson gson;
    /**
     * Lazily built Gson that skips every field named tstamp; buildRequestParams uses it in
     * accumulated mode.
     */
    private Gson gsonExcludingTstamp;
    /**
     * Batches read back from the database as failed, keyed by upid; collectUploadData takes out
     * one batch per poll until the map is empty.
     */
    private HashMap<String, ArrayList<StatisticsBean>> failedUploadCache;

    private StatisticsAgent() {
    }

    /**
     * Creates the map on first use; a fresh map or a missing key returns null, which makes the
     * caller build a new bean.
     */
    private StatisticsBean getCached(String key) {
        if (cacheMap == null) {
            cacheMap = new ConcurrentHashMap<>();
            return null;
        }
        return cacheMap.get(key);
    }

    /**
     * Log method with module-specific tag.
     */
    private void log(String msg) {
        UserAppHelper.logInfo("COM-StatisticsAgent", msg);
    }

    /**
     * Adds the bean to both caches; recordStatistic only puts new beans, so later merges change
     * the same object already held in both.
     */
    private void putCache(String key, StatisticsBean bean) {
        if (cacheMap == null) {
            cacheMap = new ConcurrentHashMap<>();
        }
        if (cacheList == null) {
            cacheList = new CopyOnWriteArrayList<>();
        }
        cacheMap.put(key, bean);
        cacheList.add(bean);
    }

    /**
     * Returns three form fields: the protocol version under versionKey, the encrypted JSON under
     * ENCODE_DATA and a signature of the plain JSON under sign; failures in CryptoUtils propagate
     * to the caller.
     */
    private HashMap<String, String> buildSignedParams(String rawJson, String version, String versionKey) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put(versionKey, version);
        params.put("ENCODE_DATA", CryptoUtils.encrypt(rawJson));
        params.put("sign", CryptoUtils.sign(rawJson));
        return params;
    }

    /**
     * Runs from recordStatistic under the class lock; the eleventh event since the last reset
     * hands the reused CacheFlushTask to the executor and restarts the count, so initialize must
     * have set executor.
     */
    private void checkClickThreshold() {
        clickCount++;
        if (clickCount > 10) {
            log("点击次数超过阈值10");
            if (cacheFlushTask == null) {
                cacheFlushTask = new CacheFlushTask();
            }
            executor.execute(cacheFlushTask);
            clickCount = 0;
        }
    }

    /**
     * The URL is the host HostProvider holds under oldevent followed by the path, e.g. the report
     * path from postReport.
     */
    private String buildUrl(String path) {
        if (testMode) {
            log("地址：" + "http://192.168.10.9:8080");
            return HostProvider.getInstance().getHost("oldevent") + path;
        } else {
            return HostProvider.getInstance().getHost("oldevent") + path;
        }
    }

    /**
     * A UUID string is 36 characters with four dashes, so the result is 32 hexadecimal characters.
     */
    private String generateUuid() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Builds a yyyyMMdd number in GMT+8: year*10000 + month*100 + day keeps month and day in the
     * last four digits, e.g. month 3 and day 7 add 307, which prints as 0307 after the year.
     */
    private String getTodayDate() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String dateStr = "" + (year * 10000 + month * 100 + day);
        // Any four-digit year gives exactly eight digits; other lengths are reported to
        // ApmReporter and rebuilt with zero-padded month and day.
        if (dateStr.length() == 8) return dateStr;
        try {
            ApmReporter.report(new Throwable("事件统计的日期格式转换有误超过了8位：" + dateStr));
            log("上报日期格式异常给BUGLY");
        } catch (Exception e) {
        }
        return String.format(Locale.CHINA, "%d%02d%02d", year, month, day);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public String getAppVersion(Context context) {
        return UserAppHelper.getAppVersionName(context);
    }

    /**
     * tstamp is stored in seconds and status starts at 1; the version stamped here is read back by
     * collectUploadData and uploadData to group and label batches.
     */
    private StatisticsBean createStatisticsBean(String eventId, String label, String date) {
        StatisticsBean bean = new StatisticsBean();
        bean.setUuid(generateUuid());
        bean.setEvent(eventId);
        bean.setLabel(label);
        bean.setTstamp(System.currentTimeMillis() / 1000);
        bean.setDate(date);
        bean.setStatus(1);
        bean.setVer(getAppVersion(UserAppHelper.getAppContext()));
        return bean;
    }

    /**
     * Returns 1 when the batch was accepted or there was nothing to send, and -1 when offline,
     * when the answer is not "0" or when the request throws; UploadPollTask counts the -1 results.
     */
    private int uploadData(RqStatisBean statBean) {
        boolean isOnlineMode = isNetworkAvailable();
        // The memory caches are written first so the batch query below also sees events recorded
        // since the last poll; cacheMap is cleared only when online.
        flushCacheToDb(isOnlineMode);
        if (isOnlineMode) {
            ArrayList<StatisticsBean> uploadList = collectUploadData();
            if (uploadList == null || uploadList.isEmpty()) {
                log("没有要同步的数据");
                return 1;
            } else {
                // The same statBean is reused for every poll of one task; each batch shares a
                // single upid, which becomes the request uuid.
                statBean.setUuid(uploadList.get(0).getUpid());
                // Rows stored without a version fall back to the running app's version.
                if (TextUtils.isEmpty(uploadList.get(0).getVer())) {
                    statBean.setAppVer(getAppVersion(UserAppHelper.getAppContext()));
                } else {
                    statBean.setAppVer(uploadList.get(0).getVer());
                }
                String oaid = UserAppHelper.getDeviceOaid();
                if (oaid == null) oaid = "";
                statBean.setOaid(oaid);
                // proxy is "1" for SDK-type apps and "0" otherwise.
                if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                    statBean.setProxy("1");
                } else {
                    statBean.setProxy("0");
                }
                statBean.setData(uploadList);
                try {
                    String response = postReport(statBean);
                    String result = parseSyncResult(response);
                    if ("0".equals(result)) {
                        log("上传服务器成功");
                        // Only after a "0" answer are AfIdProvider's pending entries uploaded and
                        // the sent rows deleted; any other outcome leaves the rows in the database
                        // for a later poll.
                        AfIdProvider.Cache.uploadCache(AfIdProvider.Cache.pendingList);
                        deleteUploaded(uploadList);
                        log("删除已同步的本地数据");
                        return 1;
                    } else {
                        log("同步失败");
                        return -1;
                    }
                } catch (InterruptedException e) {
                    log("同步失败，InterruptedException:" + e.getMessage());
                    // Restores the interrupt flag that the interrupted future.get cleared.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    log("同步失败，ExecutionException:" + e.getMessage());
                } catch (TimeoutException e) {
                    log("同步失败 TimeoutException:" + e.getMessage());
                } catch (Exception e) {
                    log("同步程序异常，err:" + e);
                }
            }
        } else {
            log("没有网络");
        }
        return -1;
    }

    private static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(UserAppHelper.getAppContext());
    }

    /**
     * Builds the device, channel and attribution part once per schedule; an exception before the
     * bean exists returns null, while one after it returns the partly filled bean.
     */
    private RqStatisBean buildRequestBean() {
        RqStatisBean bean = null;
        try {
            String chnl;
            // With the isJJLDMode config the channel comes from AFInfoUtils instead of
            // UserAppHelper.
            if (CommonConfig.getBoolean("isJJLDMode", false)) {
                LogUtils.log("COM-StatisticsAgent", "九九乐动盒子模式上报");
                chnl = AFInfoUtils.getInstance().getAfChannel();
            } else {
                chnl = UserAppHelper.getChannel();
            }
            bean = new RqStatisBean();
            bean.setAdId(CommonConfig.getAdzConfigAppId());
            bean.setOriChnl(UserAppHelper.getOriginalChannel());
            // SDK-type apps take their app id from AdSourceHelper; startScheduledUpload schedules
            // nothing when this id ends up empty.
            if (AppType.SDK.equals(UserAppHelper.getAppType())) {
                bean.setAppId(AdSourceHelper.getAppId(UserAppHelper.getAppContext()));
            } else {
                bean.setAppId(UserAppHelper.getAppId());
            }
            bean.setPkg(UserAppHelper.getAppContext().getPackageName());
            bean.setChnl(chnl);
            bean.setDevType("1");
            bean.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
            bean.setDeviceId(DevicesUtils.getOrCreateDeviceId(false));
            bean.setAdrid(DevicesUtils.getImei());
            bean.setImei(DevicesUtils.getImei());
            bean.setImsi(DevicesUtils.getImsi());
            bean.setDevsn(DevicesUtils.getHardwareSerial());
            bean.setMac(DevicesUtils.getMacAddress(null));
            bean.setAfid(AdSourceHelper.getAfId(UserAppHelper.getAppContext()));
            bean.setCamp(AdSourceHelper.getCampaign(UserAppHelper.getAppContext()));
            bean.setSite_id(AdSourceHelper.getSiteId(UserAppHelper.getAppContext()));
            bean.setMedia(AdSourceHelper.getMedia(UserAppHelper.getAppContext()));
            bean.setFstTime(FirstLaunchHelper.getFirstLaunchTime(context));
            bean.setInstallVer(CommonConfig.getInstallVersion(context));
        } catch (Exception e) {
            log("构建requestBean出错，" + e.getMessage());
        }
        return bean;
    }

    private void deleteUploaded(List<StatisticsBean> list) {
        dbHelper.delete(list);
    }

    /**
     * The local isAccumulatedDuration defaults to 1, so the online value only matters when the
     * local one is 0; e.g. local 0 with online "1" is accumulated, both 0 is not.
     */
    public static boolean isAccumulatedMode() {
        int isAccumulated = CommonConfig.getInt("isAccumulatedDuration", 1);
        return isAccumulated != 0 || ParseUtils.parseInt(CommonConfig.getOnlineConfigParams("isAccumulatedDuration"), 0) != 0;
    }

    /**
     * Static and synchronized on the class, so it never runs at the same time as the
     * copy-and-clear block in flushCacheToDb.
     */
    private static synchronized void recordStatistic(String eventId, String label, int count, long durationMs) {
        StatisticsBean bean;
        String cacheKey;
        String date = getInstance().getTodayDate();
        // Accumulated keys concatenate event id, label and date, so onEventCount calls of 2 and 3
        // for one event on one day leave a single bean with times 5; a null label becomes the text
        // null in the key, and random keys keep every call separate.
        if (isAccumulatedMode()) {
            cacheKey = eventId + label + date;
        } else {
            cacheKey = DevicesUtils.randomUuid();
        }
        bean = getInstance().getCached(cacheKey);
        if (bean != null) {
            // Null counters on an existing bean are treated as zero before adding.
            bean.setTimes(bean.getTimes() != null ? bean.getTimes() + count : count);
            bean.setDu(bean.getDu() != null ? bean.getDu() + durationMs : durationMs);
        } else {
            bean = getInstance().createStatisticsBean(eventId, label, date);
            bean.setTimes(count);
            bean.setDu(durationMs);
            getInstance().putCache(cacheKey, bean);
        }
        // Until a poll sets reporting, events only gather in memory and no database check or
        // threshold flush runs.
        if (getInstance().reporting) {
            getInstance().ensureDbInitialized(UserAppHelper.getAppContext());
            getInstance().checkClickThreshold();
        }
    }

    public static void onEventSimple(String eventId) {
        onEventLabel(eventId, null);
    }

    public static void onEventLabel(String eventId, String label) {
        onEventTimes(eventId, label, 1);
    }

    public static void onEventCount(String eventId, int count) {
        onEventTimes(eventId, null, count);
    }

    public static void onDurationNoLabel(String eventId, long durationMs) {
        onDuration(eventId, null, durationMs);
    }

    /**
     * A duration call counts as one occurrence of the event.
     */
    public static void onDuration(String eventId, String label, long durationMs) {
        onEventDuration(eventId, label, 1, durationMs);
    }

    public static void onEventTimes(String eventId, String label, int count) {
        if (!isInitialized()) {
            UserAppHelper.logWarning("COM-StatisticsAgent", "警告：旧事件未初始化！event_id = " + eventId + ",label = " + label + ", n = " + count);
            return;
        }
        getInstance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)/n(事件次数)：" + eventId + "/" + label + "/" + count);
        // count is added to the bean's times with a duration of 0.
        recordStatistic(eventId, label, count, 0);
    }

    public static void onEventDuration(String eventId, String label, int count, long durationMs) {
        if (!isInitialized()) {
            UserAppHelper.logWarning("COM-StatisticsAgent", "警告：旧事件未初始化！event_id = " + eventId + ",label = " + label + ", times = " + count + ", ms = " + durationMs);
            return;
        }
        getInstance().log("触发时长统计onEventDuration  event_id(事件ID)/label(事件名称)/times(次数)/ms(时长)：" + eventId + "/" + label + "/" + count + "/" + durationMs);
        recordStatistic(eventId, label, count, durationMs);
    }

    /**
     * Form POST request that sends the given parameters, with a 10 second timeout and no retries.
     */
    class FormStringRequest extends StringRequest {
        private HashMap<String, String> params;

        public FormStringRequest(int method, String url, HashMap<String, String> params,
                                  Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // Zero retries means one attempt per poll; repeated attempts come from
            // UploadPollTask's schedule instead.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (params != null) {
                return params;
            }
            return super.getParams();
        }
    }

    /**
     * Writes the caches to the database without clearing them, so the same beans are passed to
     * saveAll again on the next flush; accumulated mode saves the merged map values, otherwise a
     * snapshot of the list.
     */
    private class CacheFlushTask implements Runnable {
        @Override
        public void run() {
            // Nothing is written when no helper exists.
            if (!isDbReady()) return;
            log("将缓存写入本地DB" + " size: " + cacheMap.size());
            if (isAccumulatedMode()) {
                if (cacheMap != null && !cacheMap.isEmpty()) {
                    dbHelper.saveAll(cacheMap.values());
                }
            } else if (cacheList != null && !cacheList.isEmpty()) {
                ArrayList<StatisticsBean> listCopy = new ArrayList<>(cacheList);
                dbHelper.saveAll(listCopy);
            }
        }
    }

    /**
     * Snapshots are taken under the lock and written outside it; while offline cacheMap is kept,
     * so new events keep merging into beans that are saved again next time.
     */
    private void flushCacheToDb(boolean isOnline) {
        if (cacheMap == null || cacheMap.isEmpty()) return;
        log("将缓存写入到本地DB" + " cache size:" + cacheMap.size());
        Map<String, StatisticsBean> mapCopy = new HashMap<>();
        ArrayList<StatisticsBean> listCopy;
        // recordStatistic holds the same lock, so no event lands between the copies and the clear.
        synchronized (StatisticsAgent.class) {
            mapCopy.putAll(cacheMap);
            listCopy = new ArrayList<>(cacheList);
            if (isOnline) {
                cacheMap.clear();
                log("网络可连接，清理缓存");
            }
            cacheList.clear();
        }
        // Accumulated mode saves one bean per key from the map copy; otherwise the list copy,
        // which holds the beans created since the last flushCacheToDb.
        if (isAccumulatedMode()) {
            dbHelper.saveAll(mapCopy.values());
        } else {
            dbHelper.saveAll(listCopy);
        }
        // Resets the threshold count after the write, outside the lock.
        clickCount = 0;
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static StatisticsAgent getInstance() {
        if (instance == null) {
            synchronized (StatisticsAgent.class) {
                if (instance == null) {
                    instance = new StatisticsAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Initializes the agent. The ExecutorService is used for CacheFlushTask only.
     */
    public static StatisticsAgent initialize(Context ctx, RequestQueue queue, ExecutorService exec) {
        instance = getInstance();
        instance.context = ctx;
        instance.requestQueue = queue;
        instance.executor = exec;
        // The database is opened before initialized is set, so events accepted afterwards find a
        // helper.
        instance.initDb(ctx);
        instance.log("初始化完成");
        initialized = true;
        return instance;
    }

    /**
     * The helper is kept even if opening or creating tables throws, so isDbReady reports ready
     * after any attempt.
     */
    private void initDb(Context ctx) {
        dbHelper = new StatisticsDbHelper(ctx, null);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.createTables(db, new StatisticsTableCreator());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Creates the helper only when none exists yet.
     */
    private void ensureDbInitialized(Context ctx) {
        if (!isDbReady()) {
            initDb(ctx);
        }
    }

    /**
     * Runs on the scheduler thread and blocks for up to 10000 ms; the RequestFuture serves as both
     * listener and error listener, so a Volley error surfaces as ExecutionException and no answer
     * as TimeoutException.
     */
    private String postReport(RqStatisBean statBean) throws Exception {
        log("开始上传到服务器");
        RequestFuture<String> future = RequestFuture.newFuture();
        EncryptedFormRequest request = new EncryptedFormRequest(this,
                Request.Method.POST, buildUrl("/EventStatServ/report.do"),
                buildRequestParams(statBean), future, future);
        request.setTag("StatisticsThread");
        getRequestQueue().add(request);
        String response = future.get(10000, TimeUnit.MILLISECONDS);
        log("服务器返回：" + response);
        return response;
    }

    /**
     * Only the answer "0" counts as success; a null response throws inside the try and yields
     * "-1".
     */
    private String parseSyncResult(String response) {
        String result = "-1";
        try {
            // The body is trimmed first, so "0\n" or " 0" count as success while "00" does not.
            if ("0".equals(response.trim())) {
                result = "0";
            }
        } catch (Exception e) {
            log("同步程序异常，返回数据解析异常:" + e);
        }
        return result;
    }

    /**
     * Chooses one batch per call in this order: an in-memory retry batch, else failed database
     * rows grouped by upid, else up to 100 rows of one version from queryPreviousVersion, else up
     * to 100 unsent rows; only the last two get a fresh upid.
     */
    private ArrayList<StatisticsBean> collectUploadData() {
        // 首先判断内存中是否有上传不成功的，有则继续上传
        if (failedUploadCache != null && !failedUploadCache.isEmpty() && failedUploadCache.size() > 0) {
            // HashMap key order is unspecified, so which pending batch goes first is arbitrary;
            // the batch is removed before sending, whatever the result.
            String key = (String) failedUploadCache.keySet().toArray()[0];
            log("发现有上传不成功的缓存数据key：" + key);
            ArrayList<StatisticsBean> uploadList = failedUploadCache.get(key);
            failedUploadCache.remove(key);
            log("发现有上传不成功的缓存数据条数：" + uploadList.size());
            return uploadList;
        } else {
            List<StatisticsBean> uploadList = new ArrayList<>();
            List<StatisticsBean> failedList = dbHelper.queryFailed(1);
            String tempUpid = "";
            if (failedList != null && !failedList.isEmpty()) {
                log("查询本地DB上传不成功的数据条数：" + failedList.size());
                if (failedUploadCache == null) {
                    failedUploadCache = new HashMap<>();
                }
                // Groups every failed row by upid; e.g. upids A, A, B send the two A rows now and
                // leave B waiting in failedUploadCache.
                for (StatisticsBean bean : failedList) {
                    if (TextUtils.isEmpty(tempUpid)) {
                        tempUpid = bean.getUpid();
                    }
                    if (failedUploadCache.containsKey(bean.getUpid())) {
                        failedUploadCache.get(bean.getUpid()).add(bean);
                    } else {
                        ArrayList<StatisticsBean> failedBatch = new ArrayList<>();
                        failedBatch.add(bean);
                        failedUploadCache.put(bean.getUpid(), failedBatch);
                    }
                }
                uploadList = failedUploadCache.remove(tempUpid);
            } else {
                // Rows of versions X, Y, X yield the two X rows, since only rows matching the
                // first row's version are kept.
                List<StatisticsBean> list = dbHelper.queryPreviousVersion(1, 100, getAppVersion(UserAppHelper.getAppContext()));
                if (list != null && !list.isEmpty()) {
                    log("发现上一版本有没有上传的数据(最大条数100)条数:" + list.size());
                    String lastVersion = "";
                    for (StatisticsBean appEventReportBean : list) {
                        if (TextUtils.isEmpty(lastVersion)) {
                            lastVersion = appEventReportBean.getVer();
                            log("上一版本的版本号:" + lastVersion);
                        }
                        if (appEventReportBean.getVer().equals(lastVersion)) {
                            uploadList.add(appEventReportBean);
                        }
                    }
                } else {
                    uploadList = dbHelper.queryUnuploaded(1, 100);
                    log("查询本地DB未上传的数据条数(最大条数100)：" + uploadList.size());
                }
                if (!uploadList.isEmpty()) {
                    log("最终准备上报的数据条数(最大条数100)：" + uploadList.size());
                    // One new upid for the whole batch; the rows go through saveAll with it and
                    // any repaired dates before the upload is tried.
                    String idNew = generateUuid();
                    for (StatisticsBean appEventReportBean : uploadList) {
                        appEventReportBean.setUpid(idNew);
                        // Stored dates that are not exactly eight digits are rebuilt from tstamp (seconds)
                        // in GMT+8 and reported to the APM reporter before sending.
                        if (!TextUtils.isEmpty(appEventReportBean.getDate()) && !appEventReportBean.getDate().matches("[0-9]{8}")) {
                            try {
                                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA);
                                // tstamp is in seconds, so it is scaled to milliseconds; a null
                                // tstamp uses the current time.
                                calendar.setTimeInMillis(appEventReportBean.getTstamp() == null ? System.currentTimeMillis() : appEventReportBean.getTstamp() * 1000);
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int day = calendar.get(Calendar.DAY_OF_MONTH);
                                String dateNew = "" + (year * 10000 + month * 100 + day);
                                ApmReporter.report(new Throwable("处理-事件统计的日期格式从DB取出有误：" + appEventReportBean.getDate() + ",处理后" + dateNew));
                                log("上报日期格式异常给BUGLY");
                                appEventReportBean.setDate(dateNew);
                            } catch (Exception e) {
                            }
                        }
                    }
                    dbHelper.saveAll(uploadList);
                }
            }
            log("准备上传的数据条数：" + uploadList.size());
            // Callers need an ArrayList, so any other List type from the helper is copied.
            if (uploadList instanceof ArrayList) {
                return (ArrayList<StatisticsBean>) uploadList;
            } else {
                ArrayList<StatisticsBean> result = new ArrayList<>();
                result.addAll(uploadList);
                return result;
            }
        }
    }

    /**
     * Has a side effect: without a helper it also sets reporting to false.
     */
    private boolean isDbReady() {
        if (dbHelper == null) {
            reporting = false;
            return false;
        }
        return true;
    }

    /**
     * Accumulated mode drops any field named tstamp from the JSON, including those in the data
     * beans; the JSON is then encrypted and signed with version 3.2 under statVer.
     */
    private HashMap<String, String> buildRequestParams(RqStatisBean statBean) throws Exception {
        String json;
        if (isAccumulatedMode()) {
            json = getGsonExcludingTstamp().toJson(statBean, RqStatisBean.class);
        } else {
            json = getPlainGson().toJson(statBean, RqStatisBean.class);
        }
        log("入参json：" + json);
        return buildSignedParams(json, "3.2", "statVer");
    }

    private Gson getPlainGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Built once; the strategy matches by field name alone, in every class Gson serializes.
     */
    private Gson getGsonExcludingTstamp() {
        if (gsonExcludingTstamp == null) {
            ExclusionStrategy excludeStrategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().equals("tstamp");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            };
            gsonExcludingTstamp = new GsonBuilder().setExclusionStrategies(excludeStrategy).create();
        }
        return gsonExcludingTstamp;
    }

    /**
     * Called when the app enters the foreground.
     * Starts the upload polling task immediately (fixed 2-second delay between runs).
     */
    public synchronized void onAppStart(Context context) {
        // Restores AfIdProvider's pending entries, which uploadData uploads after the next
        // accepted batch.
        AfIdProvider.Cache.restoreCache(AfIdProvider.Cache.pendingList);
        log("开始启动上报");
        startScheduledUpload(0, 2000);
    }

    /**
     * Called when the app enters the background.
     * Cancels the current poll and restarts it immediately.
     * Does nothing if not yet initialized.
     */
    public void onAppBackground() {
        if (!isInitialized()) return;
        uploadImmediately();
    }

    /**
     * Synchronized on the instance like the other schedule methods, so cancelling and rescheduling
     * do not interleave.
     */
    synchronized void uploadImmediately() {
        log("应用切到后台立即上报一次");
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        startScheduledUpload(0, 2000);
    }

    /**
     * Creates the single-thread scheduler once and builds a fresh request bean for each schedule;
     * if the bean is null or has no app id, nothing is scheduled and the previous future stays as
     * it was.
     */
    private void startScheduledUpload(long initialDelayMs, long periodMs) {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory("StatisticsThreadPool"));
        }
        RqStatisBean statBean = buildRequestBean();
        if (statBean == null) return;
        if (!TextUtils.isEmpty(statBean.getAppId())) {
            UploadPollTask task = new UploadPollTask(statBean);
            // Each poll reruns after a 2 second delay until the task marks itself finished, which
            // then hands over to a new schedule; the task it replaces is cancelled.
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
            }
            // With a fixed delay the 2000 ms run from the end of one poll to the start of the
            // next, so a slow upload never overlaps the following poll.
            scheduledTask = scheduler.scheduleWithFixedDelay(task, initialDelayMs, periodMs, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Called from inside the running poll; cancel(false) lets that run finish, and on the single
     * scheduler thread the new task's first run waits for the remote interval and cannot overlap
     * it.
     */
    synchronized void scheduleNextUpload() {
        long delayMs = getPollIntervalMs();
        log("成功后延迟：" + delayMs + "再次轮询");
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        startScheduledUpload(delayMs, 2000);
    }

    /**
     * Same hand-over as scheduleNextUpload, but with a fixed 60000 ms pause.
     */
    synchronized void scheduleRetryAfterFailures() {
        long delayMs = 60000;
        log("失败了15次后，延迟：" + delayMs + "再次轮询");
        if (scheduledTask != null) {
            scheduledTask.cancel(false);
        }
        startScheduledUpload(delayMs, 2000);
    }

    /**
     * Without a queue from initialize, each call builds a new Volley queue and does not keep it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            return Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * eventfreq_s is in seconds, e.g. "30" gives 30000 ms; empty or non-numeric values fall back
     * to 60000 ms, and the long multiplication cannot overflow int.
     */
    private long getPollIntervalMs() {
        String intervalStr = RemoteConfig.getValue("eventfreq_s");
        if (TextUtils.isEmpty(intervalStr)) {
            return 60000;
        }
        log("获取在线参数的轮询时间(秒)：" + intervalStr);
        int intervalSec;
        try {
            intervalSec = Integer.valueOf(intervalStr);
        } catch (Exception ex) {
            log("在线参数转换失败：" + intervalStr);
            return 60000;
        }
        return intervalSec * 1000L;
    }

    /**
     * Scheduled on the ScheduledExecutorService as a plain Runnable; failCount and finished belong
     * to one schedule, so each new task starts with zero failures.
     */
    private class UploadPollTask extends TimerTask {
        private RqStatisBean statBean;
        int failCount = 0;
        boolean finished = false;

        public UploadPollTask(RqStatisBean statBean) {
            this.statBean = statBean;
        }

        @Override
        public void run() {
            log("子线程轮询开始");
            // Once finished is set, the task never uploads again even if it is run once more.
            if (finished) {
                log("子线程已结束");
                return;
            }
            if (!isDbReady()) {
                log("没有初始化");
                return;
            }
            // Turns reporting on, which lets recordStatistic start threshold flushes.
            reporting = true;
            try {
                int result = uploadData(statBean);
                if (result == 1) {
                    log("数据上报成功");
                    finished = true;
                    getInstance().scheduleNextUpload();
                } else {
                    // Only -1 results count, while exceptions from uploadData are logged without
                    // counting; the fifteenth -1, each about 2000 ms apart, hands over to the
                    // 60000 ms retry schedule.
                    failCount++;
                    log("上报失败，重试次数：" + failCount);
                    if (failCount >= 15) {
                        log("上报失败，重试大于了要求次数：" + 15);
                        finished = true;
                        getInstance().scheduleRetryAfterFailures();
                    }
                }
            } catch (Exception e) {
                log("轮询程序异常：" + e.getMessage());
            }
            log("等待下一次轮询");
        }
    }
}
