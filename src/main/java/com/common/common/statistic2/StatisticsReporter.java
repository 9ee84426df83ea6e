/*
 * Records analytics events, buffers them in memory, persists them to a local SQLite store and
 * uploads them in batches to a remote endpoint through Volley. onEvent builds a record and queues
 * it in pendingCache; once a ReportTask has run, each event also submits a task on the injected
 * executor that writes the queue into the database. Within this class, polling is first started by
 * onAppBackground, which schedules a ReportTask that flushes the queue, picks one batch, tags it
 * with an upload id, posts it encrypted, and deletes it on a "0" reply. init must run first; all
 * state lives in one lazily created singleton.
 */
package com.common.common.statistic2;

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
import com.common.common.UserAppHelper;
import com.common.common.net.HostProvider;
import com.common.common.net.NetworkUtils;
import com.common.common.utils.AdSourceHelper;
import com.common.common.utils.ChannelInfo;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.FirstLaunchHelper;
import com.common.common.utils.InstallInfo;
import com.common.common.utils.LogUtils;
import com.common.common.utils.NamedThreadFactory;
import app.onlineconfig.RemoteConfig;
import facade.DebugChecker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 事件统计上报业务元素
 */
public class StatisticsReporter {

    /**
     * Set only by init; onEvent returns before reaching it when init has not run.
     */
    private ExecutorService executor;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private volatile static StatisticsReporter instance ;
    private StatisticsReporter (){
    }

    // 定时轮询的任务及线程池
    private ScheduledFuture<?> pollFuture;
    /**
     * Becomes true on the first ReportTask run and false whenever isDbReady finds no helper; while
     * false, onEvent only queues events in memory and never submits a flush.
     */
    private boolean reporting = false;

    // 触发上报后,放到队列里
    private LinkedHashMap<String,StatisticsBean2> pendingCache;

    // 需要放入DB的数量阈值,超过刷新到DB
    private int eventCount = 0;

    /**
     * Created once and resubmitted, so every threshold flush reuses the same Runnable.
     */
    private FlushCacheTask flushTask;

    // 从DB查询失败的情况下,重试的缓存数据
    private LinkedHashMap<String,ArrayList<StatisticsBean2>> failedCache;

    /**
     * Null until initDb opens the database, and reset to null if opening fails.
     */
    private StatisticsDbHelper dbHelper;

    // 构造并填充DML对象
    private StatisticsBean2 createBean(String eventId, String label, String day){
        StatisticsBean2 b = new StatisticsBean2();
        b.setUuid(generateUuid());
        b.setEvent(eventId);
        b.setLabel(label);
        b.setTstamp(System.currentTimeMillis());
        b.setDate(day);
        // Status 1 is the value the database queries in loadPendingData ask for, so a new record
        // is eligible for upload.
        b.setStatus(1);//1未上传 ，0上传
        b.setVer(getAppVersion(UserAppHelper.getApplication()));
        return b;
    }

    /**
     * 获取应用版本号
     * @return
     */
    public String getAppVersion(Context context){
        return UserAppHelper.getAppVersionName(context);
    }

    /**
     * Deletes exactly the batch that was posted, after the server answered "0".
     */
    private void deleteUploaded(List<StatisticsBean2> records){
        dbHelper.deleteAll(records);
    }

    private boolean isDbReady(){

        boolean dbInitialized = dbHelper != null;
        if(!dbInitialized){
            // A side effect: a missing helper also stops onEvent from flushing until a ReportTask
            // sets the flag again.
            reporting = false; //停住轮询
        }
        return dbInitialized;
    }

    private String generateUuid(){
        String uuid = UUID.randomUUID().toString();
        // UUID text is 36 characters with four hyphens, so the result is 32 hex characters.
        return uuid.replaceAll("-", "");
    }

    private void initDb(Context context) {

        dbHelper = new StatisticsDbHelper(context, null);
        try {
            // Opening the writable database here makes any open failure show up during init rather
            // than at the first write.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.initDao(db,new StatisticsDao2());

        }catch (Exception e){
            // Any failure leaves the helper null, so isDbReady reports false and ensureDb retries
            // later.
            dbHelper = null;
        }

    }

    // 触发上报后,放到队列里
    private void cacheEvent(String eventKey,StatisticsBean2 bean){
        if(pendingCache == null){
            pendingCache = new LinkedHashMap<>();
        }
        // The map object itself is the lock shared with flushCache and FlushCacheTask.
        synchronized (pendingCache){
            pendingCache.put(eventKey,bean);
        }
    }
    /**
     * 将缓存数据写入本地DB
     * @param isOnline 当前是否有网络（未使用）
     */
    private void flushCache(boolean isOnline){
        // The isOnline argument is ignored; doUpload calls this first so events queued since the
        // last flush are in the database before loadPendingData reads it.
        if(pendingCache == null || pendingCache.isEmpty()){
            return;
        }
            log("将缓存写入到本地DB cache size:"+pendingCache.size());
            synchronized (pendingCache){
                dbHelper.saveAll(pendingCache.values());
                pendingCache.clear();
            }
                // Resets the threshold counter because the queue has just been emptied.
                eventCount = 0;
    }

    public static synchronized void onEvent(String eventId, String label){

        // Events raised before init are dropped, not queued.
        if(!isInitialized()){
            return;
        }
        getInstance().log("触发事件统计onEvent  event_id(事件ID)/label(事件名称)："+eventId+"/"+label);
        String today = getInstance().getCurrentDate();
        // 构造并填充DML对象
        StatisticsBean2 b = getInstance().createBean(eventId,label,today);
        // The key is the bean's own uuid, so every event keeps its own entry in pendingCache.
        String eventKey = b.getUuid();

        // 触发上报后,放到队列里
        getInstance().cacheEvent(eventKey,b);

        // Only after a ReportTask has run does an event reach the database; ensureDb first
        // rebuilds the helper if it is missing.
        if(getInstance().reporting){
            getInstance().ensureDb(UserAppHelper.getApplication());
            getInstance().triggerFlushOnThreshold();
        }
    }

    private void triggerFlushOnThreshold() {
        // With a threshold of 1, every call flushes: eventCount goes 0 to 1, 1 >= 1, the task is
        // submitted and the count is reset to 0.
        eventCount++;

        boolean success = false;

        // 到达上限,写入DML
        if (eventCount >= EVENT_COUNT_THRESHOLD) {

            log("点击次数超过阈值"+EVENT_COUNT_THRESHOLD);
            if (flushTask == null) {
                flushTask = new FlushCacheTask();
            }
            executor.execute(flushTask);
            success = true;
        }

        if (success) {
            eventCount = 0;
        }

    }

    /**
     * Returns 1 when a batch was uploaded or nothing was pending, and -1 when there is no network,
     * the reply is not "0", or any exception occurs; ReportTask counts -1 as a retry.
     */
    private int doUpload(RqStatisBean2 requestBean){
        boolean isNet = isNetworkAvailable();
        flushCache(isNet);

        if(!isNet){
            log("没有网络");
            return -1;
        }

        //取需要上报的数据
        ArrayList<StatisticsBean2> records = loadPendingData();

        if(!(records==null || records.isEmpty())){
            // All records in a batch share one upload id, assigned in loadPendingData, so the
            // first record's id identifies the whole batch.
            requestBean.setUuid(records.get(0).getUpid());
            // The batch version comes from its first record, falling back to the running app
            // version when that is empty.
            if(TextUtils.isEmpty(records.get(0).getVer()))
                requestBean.setAppVer(getAppVersion(UserAppHelper.getApplication()));//需确认不能给null
            else
                requestBean.setAppVer(records.get(0).getVer());//需确认不能给null
            String oaid = UserAppHelper.getDeviceOaid();
            requestBean.setOaid(oaid==null?"":oaid);
            requestBean.setData(records);
            try{
                String response =  postToServer(requestBean);
                // Only the answer "0" counts as success; a null response makes trim throw inside
                // parseResult, which yields "-1".
                if ( "0".equals(parseResult(response))){
                    log("上传服务器成功");
                    deleteUploaded(records);
                    log("删除已同步的本地数据");
                }else{
                    log("同步失败");
                    return -1;
                }
            }catch (InterruptedException e) {
                log("同步失败，InterruptedException:" + e.getMessage());
                Thread.currentThread().interrupt();
                return -1;
            } catch (ExecutionException e) {
                log("同步失败，ExecutionException:" + e.getMessage());
                return -1;
            }
            catch (TimeoutException e) {
                log("同步失败 TimeoutException:" + e.getMessage());
                return -1;
            } catch (Exception e) {
                log("同步程序异常，err:" + e);
                return -1;
            }
        }else {
            log("没有要同步的数据");
        }
        return 1;
    }

    private String parseResult(String info){
        String result = "-1";
        try{
            // Surrounding whitespace is ignored, so " 0\n" counts as success while "1" or "" give
            // "-1".
            result = "0".equals(info.trim()) ? "0" : "-1";
        }catch (Exception e){
            log("同步程序异常，返回数据解析异常:" +e);
        }
        return result;
    }

    private static boolean isNetworkAvailable(){
        return  NetworkUtils.isNetworkAvailable(UserAppHelper.getApplication());
    }

    private Context context;
    private RequestQueue requestQueue;

    private static boolean initialized = false;
    /**
     * Stores the dependencies, opens the database and only then marks the reporter initialized;
     * calling it again replaces them and reopens the database.
     */
    public static StatisticsReporter init(Context context, RequestQueue requestQueue, ExecutorService executor) {
        getInstance().context = context;
        getInstance().requestQueue = requestQueue;
        getInstance().executor = executor;
        getInstance().initDb(context);
        getInstance().log("初始化完成");
        initialized = true;
        return getInstance();
    }

    public static StatisticsReporter getInstance(){
        if(instance == null){
            synchronized (StatisticsReporter.class){
                if(instance == null){
                    instance = new StatisticsReporter();
                }
            }
        }
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // With no injected queue, each call builds a fresh Volley queue from the stored context
        // without keeping it.
        return requestQueue==null?Volley.newRequestQueue(context):requestQueue;
    }

    //轮询时常
    private long getPollDelay() {
        //默认轮询时长
        long delayTime = 60 * 1000l;

        // The remote value is in seconds: "30" gives 30000 ms, while an empty or non-integer value
        // keeps the 60000 ms default.
        String delaySeconds = RemoteConfig.getValue("eventfreq_s");

        if (TextUtils.isEmpty(delaySeconds)) {
            return delayTime;
        }else{
            log("获取在线参数的轮询时间(秒)："+delaySeconds);
            try {
                delayTime = Integer.valueOf(delaySeconds) * 1000L;
            }catch (Exception e){
                log("在线参数转换失败："+delaySeconds);
                return delayTime;
            }
        }
        return delayTime;
    }

    /**
     * One event is enough to trigger a database flush.
     */
    private static final int EVENT_COUNT_THRESHOLD = 1;

    /**
     * A single-thread scheduler created in schedulePolling, so ReportTask runs never overlap.
     */
    private ScheduledExecutorService scheduler;


    //获取日期 yyyyMMdd
    private String getCurrentDate(){
        // The date is taken in UTC+8 whatever the device time zone, so the day boundary is the
        // same on every device.
        TimeZone tz = TimeZone.getTimeZone("GMT+8"); // 东八区（北京时间）
        Calendar calendar = Calendar.getInstance(tz,Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The arithmetic packs the parts as yyyyMMdd, e.g. month 3 and day 7 add 307 to
        // year*10000.
        String date = (year*10000+month*100+day)+"";
        if(date.length() == 8)
            return date;
        else{
            return  String.format(Locale.CHINA,"%d%02d%02d",year,month,day);
        }
    }

    private Gson gson;

    private Gson getGson(){
        if(gson == null){
            // Created on first use and reused for every request.
            gson = new Gson();
        }
        return gson;
    }

    // 准备需要上传的数据
    private ArrayList<StatisticsBean2> loadPendingData() {

        // 如果同步失败内存有数据
        if(!(failedCache == null || failedCache.isEmpty()) && failedCache.size()>0){
            //存在重试缓存
            String key = (String)failedCache.keySet().toArray()[0];
            // A group left in the retry cache from an earlier query is sent before the database is
            // read again; the first inserted group is removed and returned whole.
            log("发现有上传不成功的缓存数据key："+key);
            ArrayList<StatisticsBean2> beans = failedCache.get(key);
            failedCache.remove(key);
            log("发现有上传不成功的缓存数据条数："+beans.size());
            return beans;
        }

        // 数据库查询
        List<StatisticsBean2> records = new ArrayList<>();

        //查询数据库状态为 失败的数据
        List<StatisticsBean2> failedRecords = dbHelper.queryFailed(1);
        // Results of queryFailed(1) are grouped by upload id into failedCache so each poll sends
        // one group.
        if(!(failedRecords == null || failedRecords.isEmpty())){

            log("查询本地DB上传不成功的数据条数："+failedRecords.size());

            if (failedCache == null) {
                failedCache = new LinkedHashMap<>();
            }
            // Rows with ids A, A, B become {A:[2 rows], B:[1 row]}; group A is returned now and B
            // waits for the next doUpload.
            String firstUpid = "";
            //将查询的数据进行分组归类 --原则是标识归类法
            for (StatisticsBean2 bean : failedRecords) {

                if(TextUtils.isEmpty(firstUpid))
                    firstUpid = bean.getUpid();

                if (failedCache.containsKey(bean.getUpid())) {
                    ArrayList<StatisticsBean2> existsCache = failedCache.get(bean.getUpid());
                    existsCache.add(bean);
                } else {
                    ArrayList<StatisticsBean2> list = new ArrayList<>();
                    list.add(bean);
                    failedCache.put(bean.getUpid(), list);
                }
            }

            // remove hands back the first group and drops it from the cache, so it is not sent
            // twice.
            records =  failedCache.remove(firstUpid);

        }else{

            //比对版本号 如果与当前版本号不一致 取100条上传
            List<StatisticsBean2> otherVersionRecords = dbHelper.queryOtherVersion(1, 100 ,getAppVersion(UserAppHelper.getApplication()));

            // Only rows with the first row's version are kept: versions X, X, Y among the 100 give
            // a batch of two, and the Y row waits for a later poll.
            String verTemp = "";
            if(!(otherVersionRecords == null || otherVersionRecords.isEmpty())){

                log("发现上一版本有没有上传的数据(最大条数100)条数:"+otherVersionRecords.size());

                //分版本号求出需要同步的数据集
                for(StatisticsBean2 b : otherVersionRecords){
                    if(TextUtils.isEmpty(verTemp)){
                        verTemp = b.getVer();
                        log("上一版本的版本号:"+verTemp);
                    }
                    if(b.getVer().equals(verTemp)){
                        records.add(b);
                    }
                }

            }else{
                // 查询未上传的数据
                records = dbHelper.queryByStatus(1,100);
                log("查询本地DB未上传的数据条数(最大条数100)："+records.size());
            }

            // 生成uuid 此uuid为向服务器后台上报数据同步头的uuid
            if(!records.isEmpty()){
                log("最终准备上报的数据条数(最大条数100)："+records.size());
                // A fresh id is stamped on the whole batch and saved back, so the rows keep it in
                // the database if the upload fails.
                String upId = generateUuid();
                for(StatisticsBean2 b : records){
                    //给集中头
                    b.setUpid(upId);
                }
                //如果同步对象存在
                dbHelper.saveAll(records);
            }
        }

        log("准备上传的数据条数："+records.size());

        // The query may return another List type, so it is copied into an ArrayList to match the
        // return type.
        if(records instanceof ArrayList ){
            return (ArrayList<StatisticsBean2>) records;
        }else {
            ArrayList<StatisticsBean2> arrayList = new ArrayList<>();
            arrayList.addAll(records);
            return arrayList;
        }
    }

    /**
     * Runs on the injected executor; unlike flushCache it checks the helper first, and it leaves
     * eventCount alone because triggerFlushOnThreshold already reset it.
     */
    private class FlushCacheTask implements Runnable {
        @Override
        public void run() {
            if(!isDbReady() || pendingCache == null || pendingCache.isEmpty()){
                return;
            }
            log("将缓存写入本地DB size: " + pendingCache.size());
            synchronized (pendingCache){
                dbHelper.saveAll(pendingCache.values());
                pendingCache.clear();
            }
        }
    }

    //轮询任务线程
    private class ReportTask extends TimerTask {

        //任务结束标记--默认false
        boolean finished = false;
        /**
         * The request bean is built once per schedule and reused for every run of this task.
         */
        public ReportTask(RqStatisBean2 request) {
            this.request = request;
        }
        //重试次数
        int retryCount = 0;

        /**
         * Scheduled as a plain Runnable on the scheduler; each scheduling creates a new task, so
         * finished and retryCount start fresh.
         */
        @Override
        public void run() {

            log("子线程轮询开始");

            //加入重试次数的判断，如果超过15次停住循环机制，改为预设的轮询时间延迟执行
            //轮询标志位为true
            if (finished) {
                log("子线程已结束");
                return;
            }

            // 数据库未初始化则不上报
            if (!isDbReady()){
                log("没有初始化");
                return;
            }

            // From here on, onEvent also writes events to the database.
            reporting = true;

            try {

                int result = doUpload(request);

                if(result == 1){
                    log("数据上报成功");
                    // finished makes any further run of this task return at once until
                    // rescheduleAfterSuccess replaces it.
                    finished = true;
                    getInstance().rescheduleAfterSuccess();

                }
                //需下次轮询完成
                else{
                    //数据重试次数标记自增
                    retryCount++;
                    log("上报失败，重试次数："+retryCount);
                    // retryCount is never reset within a task; with the 2 s spacing, the 15th
                    // failure comes at least 28 s after the first run, and polling then pauses for
                    // 60 s.
                    if(retryCount >= 15){
                        log("上报失败，重试大于了要求次数：15");
                        finished = true;
                        getInstance().scheduleRetryLater();
                    }
                }
            }    catch (Exception e){
                // Exceptions are caught so the fixed-delay schedule keeps running; an uncaught
                // exception would cancel all later executions.
                log("轮询程序异常："+e.getMessage());
            }
            log("等待下一次轮询");
        }

        private RqStatisBean2 request;
    }

    //上报成功后按在线参数延迟再次轮询
    synchronized void rescheduleAfterSuccess() {
        // After the remote-configured delay, polling resumes every 2 s.
        long delay = getPollDelay();
        log("成功后延迟："+delay+"再次轮询");
        if (pollFuture != null) {
            // cancel(false) lets a running upload finish; the new schedule starts a new ReportTask
            // with its own finished flag and retry count.
            pollFuture.cancel(false);
        }

        schedulePolling(delay, 2 * 1000l);
    }

    //上报失败次数超限后延迟再次轮询
    synchronized void scheduleRetryLater() {
        // A fixed 60 s wait, not read from remote config.
        long delay = 60 * 1000l;
        log("失败了15次后，延迟："+delay+"再次轮询");
        if (pollFuture != null) {
            pollFuture.cancel(false);
        }
        schedulePolling(delay, 2 * 1000l);
    }

    /**
     * Cancels the current schedule and starts polling at once, with 2 s between runs.
     */
    synchronized void reportOnBackground() {
        log("应用切到后台立即上报一次");
        if (pollFuture != null) {
            pollFuture.cancel(false);
        }

        schedulePolling(0l, 2 * 1000l);
    }

    /**
     * Called only from the synchronized reschedule methods, so pollFuture is replaced under the
     * instance lock.
     */
    private void schedulePolling(long delay, long interval) {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1,
                    new NamedThreadFactory("Statistics2ThreadPool"));
        }

        RqStatisBean2 request = buildRequestBean();
        // Without a request or app id, nothing is scheduled and reporting stays false, so events
        // stay in memory.
        if (request == null) {
            return;
        }
        if(TextUtils.isEmpty(request.getAppId())){
            return;
        }
        // The task gets a second, freshly built bean; the first served only for the checks above.
        ReportTask task = new ReportTask(buildRequestBean());
        pollFuture = scheduler.scheduleWithFixedDelay(task, delay, interval, TimeUnit.MILLISECONDS);
    }

    /**
     * If getChannel throws, the result is null; a later failure returns a partly filled bean.
     */
    private RqStatisBean2 buildRequestBean(){
        RqStatisBean2 bean = null;

        try {
            String channel = ChannelInfo.getInstance().getChannel();
            bean = new  RqStatisBean2();
            bean.setAdId(ChannelInfo.getInstance().getAdId()+"");
            bean.setOriChnl(ChannelInfo.getInstance().getOriginalChannel());
            bean.setAppId(AdSourceHelper.getInstance().getAppId());
            bean.setPkg(UserAppHelper.getApplication().getPackageName());
            bean.setChnl(channel);
            bean.setDevType("1");       //手机
            bean.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
            bean.setDeviceId(DevicesUtils.getOrCreateDeviceId(false));
            bean.setAdrid(DevicesUtils.getImei());
            bean.setImei(DevicesUtils.getImei());
            bean.setImsi(DevicesUtils.getImsi());
            bean.setDevsn(DevicesUtils.getHardwareSerial());
            bean.setMac(DevicesUtils.getMacAddress(null));

            bean.setAfid(AdSourceHelper.getAfId(UserAppHelper.getApplication()));
            bean.setCamp(AdSourceHelper.getCampaign(UserAppHelper.getApplication()));
            bean.setSite_id(AdSourceHelper.getSiteId(UserAppHelper.getApplication()));
            bean.setMedia(AdSourceHelper.getMedia(UserAppHelper.getApplication()));

            bean.setFstTime(FirstLaunchHelper.getFirstLaunchTime(context)); //应用首次启动时间
            bean.setInstallVer(InstallInfo.getInstance().getInstallVersion(context)); //安装版本

            bean.setTimeSp(System.currentTimeMillis()); //时间戳
        }catch (Exception e){
            log("构建requestBean出错，"+e.getMessage());
        }

        return bean;
    }

    private String postToServer(RqStatisBean2 request) throws Exception {
        log("开始上传到服务器");
        // 获取请求的参数
        String url = getReportUrl("/EventStatSeqRTServ/report.do");
        // The future is both listener and error listener: a Volley error surfaces as
        // ExecutionException from get.
        RequestFuture<String> future = RequestFuture.newFuture();

        ParamStringRequest stringRequest = new ParamStringRequest(Request.Method.POST, url, buildParams(request), future, future);
        stringRequest.setTag("Statistics2Thread");
        getRequestQueue().add(stringRequest);
        // Blocks the scheduler thread for at most 10 s; a timeout throws TimeoutException, which
        // doUpload catches.
        String response =  future.get(10000, TimeUnit.MILLISECONDS);
        log("服务器返回："+response);
        return response;
    }

    /**
     * Appends the path to the host registered under "oldevent"; both branches use the same key.
     */
    private String getReportUrl(String path){
        if(DebugChecker.isDebuggable()){
            return HostProvider.getInstance().getHost("oldevent")+path;
        }else{
            return HostProvider.getInstance().getHost("oldevent")+path;
        }
    }

    /**
     * Sends the given map as form parameters of the POST.
     */
    private class ParamStringRequest extends StringRequest {

        private HashMap<String, String> params;

        public ParamStringRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener){
            super(method, url, listener, errorListener);
            this.params = params;

            // 10 s socket timeout and zero retries, so Volley sends once, matching the 10 s wait
            // in postToServer.
            setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0F));
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null map falls back to StringRequest's default parameters.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }
    }

    private HashMap<String, String> buildParams(RqStatisBean2 request) throws Exception {
        // The whole request bean, batch records included, becomes one JSON string before encoding.
        String json =  getGson().toJson(request,RqStatisBean2.class);
        log("入参json："+json);
        return encodeParams(json,"3.1","statVer");
    }

    private static boolean isInitialized() {
        return initialized;
    }

    private void log(String message){
        LogUtils.d("COM-Statistics2",message);
    }

    private HashMap<String, String> encodeParams(String data, String ver,String versionKey) throws Exception {
        // Three entries: the version under versionKey, the encrypted JSON, and a signature
        // computed over the plain JSON.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(versionKey, ver);
        map.put("ENCODE_DATA",CryptoUtils.encrypt(data));

        map.put("sign", CryptoUtils.sign(data));

        log("加密后："+map.toString());
        return map;
    }

    /**
     * 数据库未初始化时重新初始化
     * @param context
     */
    private void ensureDb(Context context) {
        // This rebuilds the helper only when it is null; initDb drops a helper that failed to
        // open, so it is built again on the next call.
        if(!isDbReady()){
            initDb(context);
        }
    }

    /**
     * 应用切到后台上报数据
     */
    public  void onAppBackground() {

        // Before init, a move to the background triggers nothing.
        if(!isInitialized()){
            return;
        }
        reportOnBackground();
    }
}
