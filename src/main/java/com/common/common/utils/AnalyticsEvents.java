package com.common.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.statistic.ApmReporter;
import com.common.common.statistic.BundleEventReporter;
import com.common.common.statistic.StatisticHelper;

import app.facade.DeviceInfoFacade;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class AnalyticsEvents {

    // 初始化统计服务
    public static void initStatistics(Context context){
        ApmReporter.init(context);
    }
    // 初始化统计session
    public static void initSession(Context context){
        StatisticHelper.reportRetention(context);
    }

    public static void logEvent(String string, String eventType2Flurry){
        logEventCore(string, eventType2Flurry, 0);
    }

    public static void logNewEventDefault(String eventName){
        logNewEvent(eventName, 0);
    }
    public static void logNamedEvent(Context context, String namedEvent){
        StatisticHelper.logEvent(context, namedEvent);
    }
    public static void logEventWithCountOnce(String integer, String str, int servProt){
        // The once-only flag key is "app_event_<integer>_label_<str>"; e.g. integer "5", str "win"
        // gives "app_event_5_label_win".
        if (!UserAppHelper.getBoolean("app_event_"+integer+"_label_"+str, false)) {
            StringBuilder b = new StringBuilder();
            b.append("app_event_")
                    .append(integer)
                    .append("_label_")
                    .append(str);

            String key = b.toString();

            logEventWithCount(UserAppHelper.getAppContext(), integer, str, servProt);
            // The flag is set after logging, so a failure inside logEventWithCount leaves the
            // event eligible again.
            UserAppHelper.setBoolean(key, true);
        }

    }
    public static void logEventCore(String string, String eventType2Flurry, int... params){
        StatisticHelper.logJsonEvent(string, eventType2Flurry, params);
    }

    public static void logEventWithCount(Context context, String string, String eventType2Flurry, int servProt){
        StatisticHelper.logEventWithLabel(context, string, eventType2Flurry, servProt);
    }

    public static void logEventWithContext(Context context, String string, HashMap<String, Object> map){
        StatisticHelper.logEventWithParams(context, string, map);
    }

    public static void setExecutor(Context context, ExecutorService executor){
        StatisticHelper.init(context, executor);
    }

    public static void logLabelOnce(String eventType, String string2){
        // Shares the "app_event_..._label_..." key format with logEventWithCountOnce, so the same
        // pair logged by either method counts as already sent for both.
        if (!UserAppHelper.getBoolean("app_event_"+eventType+"_label_"+string2, false)) {
            logContentEvent(UserAppHelper.getAppContext(), eventType, string2);
            StringBuilder b = new StringBuilder();
            b.append("app_event_")
                    .append(eventType)
                    .append("_label_")
                    .append(string2);
            String key = b.toString();
            UserAppHelper.setBoolean(key, true);
        }
    }


    public static void logContextIntEvent(Context context, String eventType, int count){
        StatisticHelper.logDuration(context, eventType, count);
    }

    public static void logEventStringOnce(String str){
        StatisticHelper.onLevelComplete(str);
    }

    public static void reportIntEvent(String eventId, int times){
        logCountEvent(UserAppHelper.getAppContext(), eventId, times);
    }

    public static void logNewEventWithParams(String content, String title, int... eventSet){
        // "app_new_event_<content>" is the same key logNewEventOnce and logNewEventWithMap use, so
        // any of them suppresses the others for that name.
        String caller = "app_new_event_"+content;
        // Only the name forms the key; a later call with a different title or params is still
        // suppressed.
        if (!UserAppHelper.getBoolean(caller, false)) {
            logEventCore(content, title, eventSet);
            UserAppHelper.setBoolean(caller, true);
        }
    }


    public static void logEventWithValue(String eventId, String value){
        logContentEvent( UserAppHelper.getAppContext(), eventId, value);
    }

    public static void logEventWithMap(String content, HashMap<String, Object> paramset){
        logEventWithParams(content, paramset, 0);
    }

    public static void logContentEvent(Context context, String eventId, String value){
        StatisticHelper.logAppEvent(context, eventId, value);
    }

    public static void logIntEventDefault(String eventType, int integer){
        logContextIntEvent(UserAppHelper.getAppContext(), eventType, integer);
    }

    public static void logCountEvent(Context context, String content, int integer){
        StatisticHelper.logEventCount(context, content, integer);
    }

    public static void logNewEvent(String eventType, int... eventSet){
        StatisticHelper.logEventNoParams(eventType, eventSet);
    }
    public static void logEventWithParams(String str, HashMap<String, Object> paramset, int... eventSet){
        StatisticHelper.logWithAttributes(str, paramset, eventSet);
    }


    /**
     * Once per install per name, as long as the shared flag persists.
     */
    public static void logNewEventOnce(final String name, final int... params){
        String key = "app_new_event_"+name;
        if(!UserAppHelper.getBoolean(key, false)){
            logNewEvent(name, params);
            UserAppHelper.setBoolean(key, true);
        }
    }


    public static void logNewEventWithMapDefault(String str, HashMap<String, Object> var){
        logNewEventWithMap(str, var, 0);
    }

    public static void logNewEventWithMap(String eventType, HashMap<String, Object> paramset, int... eventSet){
        String caller = "app_new_event_"+eventType;
        if (!UserAppHelper.getBoolean(caller, false)) {
            logEventWithParams(eventType, paramset, eventSet);
            UserAppHelper.setBoolean(caller, true);
        }
    }

    public static void logOnceNewEvent(String str){
        logNewEventOnce(str, 0);
    }

    public static void logNewEventPair(String string, String eventType2Flurry){
        // Passes a single 0 as the int varargs, matching the other default overloads.
        logNewEventWithParams(string, eventType2Flurry, 0);
    }



    public static void logOnceNamedEvent(String str){
        // Key "app_event_<str>" has no label part, so it differs from the labelled once-keys
        // above.
        String caller = "app_event_"+str;

        if (!UserAppHelper.getBoolean(caller, false)) {
            logNamedEvent(UserAppHelper.getAppContext(), str);
            UserAppHelper.setBoolean(caller, true);
        }
    }


    public static void logSimpleEvent(String key){
        logNamedEvent(UserAppHelper.getAppContext(), key);
    }

    public static void logSimpleOnce(String str){

        StatisticHelper.onLevelFail(str);
    }

    /**
     * paramString is not sent; the event carries an empty Bundle.
     */
    public static void logTutorialBegin(String paramString) {
        Bundle localBundle = new Bundle();
        BundleEventReporter.logEvent("tutorial_begin", localBundle);
    }

    public static void logTutorialComplete(String paramString) {
        Bundle localBundle = new Bundle();
        BundleEventReporter.logEvent("tutorial_complete", localBundle);
    }

    public static void logPostScore(String paramString1, String paramString2, String paramString3) {
        Bundle localBundle = new Bundle();
        localBundle.putString("character", paramString1);
        localBundle.putString("level", paramString2);
        localBundle.putString("score", paramString3);
        BundleEventReporter.logEvent("post_score", localBundle);
    }

    public static void logSpendVirtualCurrency(String paramString, int paramInt) {
        Bundle localBundle = new Bundle();
        localBundle.putString("virtual_currency_name", paramString);
        localBundle.putInt("value", paramInt);
        BundleEventReporter.logEvent("spend_virtual_currency", localBundle);
    }

    public static void logEarnVirtualCurrency(String paramString, int paramInt) {
        Bundle localBundle = new Bundle();
        localBundle.putString("virtual_currency_name", paramString);
        localBundle.putInt("value", paramInt);
        BundleEventReporter.logEvent("earn_virtual_currency", localBundle);
    }

    public static void logUnlockAchievement(String paramString) {
        Bundle localBundle = new Bundle();
        localBundle.putString("achievement_id", paramString);
        BundleEventReporter.logEvent("unlock_achievement", localBundle);
    }

    public static void logShareEvent(String paramString1, String paramString2) {
        Bundle localBundle = new Bundle();
        localBundle.putString("content_type", paramString1);
        localBundle.putString("item_id", paramString2);
        BundleEventReporter.logEvent("share", localBundle);
    }

    public static void logSelectContent(String paramString1, String paramString2) {
        Bundle localBundle = new Bundle();
        localBundle.putString("content_type", paramString1);
        localBundle.putString("item_id", paramString2);
        BundleEventReporter.logEvent("select_content", localBundle);
    }


    public static void logEventWithLevel(String eventType, String string2, int integer){
        // The literal 1 is passed as servProt2 for every call from here.
        logLevelEvent(UserAppHelper.getAppContext(), eventType, string2, 1, integer);
    }

    public static void logLabeledEvent(String eventType2Flurry, String string, int count){
        logEventWithCount(UserAppHelper.getAppContext(), eventType2Flurry, string,count);
    }

    public static void logLevelEvent(Context context, String string, String string2, int servProt2, int integer){
        StatisticHelper.logDurationEvent(context, string, string2, servProt2, integer);
    }

    public static void logShareAction(String log){

        StatisticHelper.onPageStart(log);
    }

    public static void logPairEvent(String string, String string2){
        StatisticHelper.logOrderedEvent(string, string2);
    }

    public static void noopLog(String string){
    }

    public static void logStartEvent(String string){
        StatisticHelper.onLevelStart(string);
    }

    public static void logEventName(String str){
        StatisticHelper.onPageEnd(str);
    }

    public static void logDoubleEvent(String event, int typeString, double string) {
        StatisticHelper.logPurchaseItem(event, typeString, string);
    }

    public static void noopInit(Context context){
    }

    public static void noopTrack(Context context, String string){
    }

    public static void noopReport(String log){
    }


    /**
     * Returns JSON with "device_id" and, when readable, "mac"; null only if building the JSON
     * throws.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject obj = new JSONObject();
            String id = "";
            // Each source is read in its own try so one failing lookup does not block the
            // fallbacks.
            try {
                id = DeviceInfoFacade.getDeviceId();
            } catch (Exception e) {

            }
            String mac = "";
            try {
                mac = DeviceInfoFacade.getMac();

                obj.put("mac", mac);
            } catch (Exception e) {

            }

            // Fallback order for device_id: device id, then MAC, then Android ID; it may still be
            // empty.
            if(TextUtils.isEmpty(id)){
                id = mac;
            }


            if(TextUtils.isEmpty(id)) {
                try {
                    id = DeviceInfoFacade.getAndroidId();
                } catch (Exception e) {

                }
            }

            obj.put("device_id", id);

            return obj.toString();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;

    }
}
