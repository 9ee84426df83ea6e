/*
 * Routes the app's analytics calls through static wrappers to StatisticHelper, ApmReporter and
 * BundleEventReporter. Where a caller leaves them out, the wrappers fill in the application
 * context from UserAppHelper and a single platforms value of 0. Methods that check a boolean flag
 * in UserAppHelper log only when the flag is unset, and they set it only after the log call
 * returns, so an exception while logging leaves the flag unset and the next call tries again. The
 * Bundle-based methods send fixed event names with fixed parameter keys. getDeviceInfo assembles a
 * small JSON object of device identifiers.
 */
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

    /**
     * Sends 0 as the only platforms value; call logEventCore directly to choose other platforms.
     */
    public static void logEvent(String eventId, String jsonParams){
        logEventCore(eventId, jsonParams, 0);
    }

    public static void logNewEventDefault(String eventName){
        logNewEvent(eventName, 0);
    }
    public static void logNamedEvent(Context context, String namedEvent){
        StatisticHelper.logEvent(context, namedEvent);
    }
    /**
     * Only the first call for an eventId/label pair is logged, so counts from later calls are
     * dropped rather than added. logLabelOnce builds its key the same way, so either method
     * suppresses the other for the same pair.
     */
    public static void logEventWithCountOnce(String eventId, String label, int count){
        // The once-only flag key is "app_event_<eventId>_label_<label>"; e.g. eventId "5", label
        // "win" gives "app_event_5_label_win".
        if (!UserAppHelper.getBoolean("app_event_"+eventId+"_label_"+label, false)) {
            // Rebuilds the exact string tested above; the flag has to be written under that same
            // key or the check would never see it.
            StringBuilder b = new StringBuilder();
            b.append("app_event_")
                    .append(eventId)
                    .append("_label_")
                    .append(label);

            String key = b.toString();

            logEventWithCount(UserAppHelper.getAppContext(), eventId, label, count);
            // Set after logging, so if logEventWithCount throws, the pair can still be logged on a
            // later call.
            UserAppHelper.setBoolean(key, true);
        }

    }
    /**
     * platforms is handed unchanged to StatisticHelper.logJsonEvent; the wrappers above that take
     * no platforms pass 0 here.
     */
    public static void logEventCore(String eventId, String jsonParams, int... platforms){
        StatisticHelper.logJsonEvent(eventId, jsonParams, platforms);
    }

    public static void logEventWithCount(Context context, String eventId, String label, int count){
        StatisticHelper.logEventWithLabel(context, eventId, label, count);
    }

    public static void logEventWithContext(Context context, String eventId, HashMap<String, Object> params){
        StatisticHelper.logEventWithParams(context, eventId, params);
    }

    public static void setExecutor(Context context, ExecutorService executor){
        StatisticHelper.init(context, executor);
    }

    public static void logLabelOnce(String eventType, String label){
        if (!UserAppHelper.getBoolean("app_event_"+eventType+"_label_"+label, false)) {
            // The event is sent before the key is built and stored, so a failure here leaves the
            // pair unflagged.
            logContentEvent(UserAppHelper.getAppContext(), eventType, label);
            StringBuilder b = new StringBuilder();
            b.append("app_event_")
                    .append(eventType)
                    .append("_label_")
                    .append(label);
            String key = b.toString();
            UserAppHelper.setBoolean(key, true);
        }
    }


    public static void logContextIntEvent(Context context, String eventType, int durationMs){
        StatisticHelper.logDuration(context, eventType, durationMs);
    }

    /**
     * No once-only flag is checked here; each call is forwarded to
     * StatisticHelper.onLevelComplete.
     */
    public static void logEventStringOnce(String levelId){
        StatisticHelper.onLevelComplete(levelId);
    }

    public static void reportIntEvent(String eventId, int times){
        logCountEvent(UserAppHelper.getAppContext(), eventId, times);
    }

    public static void logNewEventWithParams(String eventId, String jsonParams, int... platforms){
        // "app_new_event_<eventId>" is the same key logNewEventOnce and logNewEventWithMap use, so
        // any of them suppresses the others for that name.
        String key = "app_new_event_"+eventId;
        // Only the name forms the key; a later call with different JSON params or platforms is
        // still suppressed.
        if (!UserAppHelper.getBoolean(key, false)) {
            // Logs first, then sets the flag, so if logEventCore throws, the name stays unflagged
            // and can be retried.
            logEventCore(eventId, jsonParams, platforms);
            UserAppHelper.setBoolean(key, true);
        }
    }


    public static void logEventWithValue(String eventId, String value){
        logContentEvent( UserAppHelper.getAppContext(), eventId, value);
    }

    public static void logEventWithMap(String eventId, HashMap<String, Object> params){
        logEventWithParams(eventId, params, 0);
    }

    public static void logContentEvent(Context context, String eventId, String value){
        StatisticHelper.logAppEvent(context, eventId, value);
    }

    public static void logIntEventDefault(String eventType, int durationMs){
        logContextIntEvent(UserAppHelper.getAppContext(), eventType, durationMs);
    }

    public static void logCountEvent(Context context, String eventId, int count){
        StatisticHelper.logEventCount(context, eventId, count);
    }

    public static void logNewEvent(String eventType, int... platforms){
        StatisticHelper.logEventNoParams(eventType, platforms);
    }
    public static void logEventWithParams(String eventId, HashMap<String, Object> params, int... platforms){
        StatisticHelper.logWithAttributes(eventId, params, platforms);
    }


    /**
     * The key depends only on name and is shared with logNewEventWithParams and
     * logNewEventWithMap, so whichever of the three runs first for a name is the only one logged.
     */
    public static void logNewEventOnce(final String name, final int... platforms){
        String key = "app_new_event_"+name;
        if(!UserAppHelper.getBoolean(key, false)){
            logNewEvent(name, platforms);
            UserAppHelper.setBoolean(key, true);
        }
    }


    public static void logNewEventWithMapDefault(String eventType, HashMap<String, Object> params){
        logNewEventWithMap(eventType, params, 0);
    }

    /**
     * params are sent only on the first call for eventType; the maps from later calls are
     * discarded, whatever they contain.
     */
    public static void logNewEventWithMap(String eventType, HashMap<String, Object> params, int... platforms){
        String key = "app_new_event_"+eventType;
        if (!UserAppHelper.getBoolean(key, false)) {
            logEventWithParams(eventType, params, platforms);
            UserAppHelper.setBoolean(key, true);
        }
    }

    /**
     * Equivalent to logNewEventOnce with platform 0, so it uses the same "app_new_event_" key.
     */
    public static void logOnceNewEvent(String name){
        logNewEventOnce(name, 0);
    }

    public static void logNewEventPair(String eventId, String jsonParams){
        logNewEventWithParams(eventId, jsonParams, 0);
    }



    public static void logOnceNamedEvent(String namedEvent){
        // Key "app_event_<namedEvent>" has no label part, so it differs from the labelled once-keys
        // above.
        String key = "app_event_"+namedEvent;

        // Each namedEvent string is logged at most once through logNamedEvent with the application
        // context.
        if (!UserAppHelper.getBoolean(key, false)) {
            logNamedEvent(UserAppHelper.getAppContext(), namedEvent);
            UserAppHelper.setBoolean(key, true);
        }
    }


    public static void logSimpleEvent(String key){
        logNamedEvent(UserAppHelper.getAppContext(), key);
    }

    /**
     * No flag is checked here; each call reports a level failure for levelId through
     * StatisticHelper.onLevelFail.
     */
    public static void logSimpleOnce(String levelId){

        StatisticHelper.onLevelFail(levelId);
    }

    public static void logTutorialBegin(String paramString) {
        BundleEventReporter.logEvent("tutorial_begin", new Bundle());
    }

    public static void logTutorialComplete(String paramString) {
        BundleEventReporter.logEvent("tutorial_complete", new Bundle());
    }

    /**
     * All three values are stored as strings, including score, so a numeric score must be
     * converted by the caller.
     */
    public static void logPostScore(String character, String level, String score) {
        Bundle bundle = new Bundle();
        bundle.putString("character", character);
        bundle.putString("level", level);
        bundle.putString("score", score);
        BundleEventReporter.logEvent("post_score", bundle);
    }

    /**
     * value is stored with putInt, so the bundle carries an int under "value";
     * logEarnVirtualCurrency uses the same keys.
     */
    public static void logSpendVirtualCurrency(String currencyName, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", currencyName);
        bundle.putInt("value", value);
        BundleEventReporter.logEvent("spend_virtual_currency", bundle);
    }

    public static void logEarnVirtualCurrency(String currencyName, int value) {
        Bundle bundle = new Bundle();
        bundle.putString("virtual_currency_name", currencyName);
        bundle.putInt("value", value);
        BundleEventReporter.logEvent("earn_virtual_currency", bundle);
    }

    public static void logUnlockAchievement(String achievementId) {
        Bundle bundle = new Bundle();
        bundle.putString("achievement_id", achievementId);
        BundleEventReporter.logEvent("unlock_achievement", bundle);
    }

    public static void logShareEvent(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        BundleEventReporter.logEvent("share", bundle);
    }

    public static void logSelectContent(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        BundleEventReporter.logEvent("select_content", bundle);
    }


    public static void logEventWithLevel(String eventType, String label, int durationMs){
        // The literal 1 is passed as count for every call from here.
        logLevelEvent(UserAppHelper.getAppContext(), eventType, label, 1, durationMs);
    }

    public static void logLabeledEvent(String eventId, String label, int count){
        logEventWithCount(UserAppHelper.getAppContext(), eventId, label,count);
    }

    /**
     * count and durationMs pass unchanged to StatisticHelper.logDurationEvent; logEventWithLevel
     * always supplies a count of 1.
     */
    public static void logLevelEvent(Context context, String eventId, String label, int count, int durationMs){
        StatisticHelper.logDurationEvent(context, eventId, label, count, durationMs);
    }

    /**
     * Forwards to StatisticHelper.onPageStart; logEventName makes the matching onPageEnd call for
     * the same page name.
     */
    public static void logShareAction(String pageName){

        StatisticHelper.onPageStart(pageName);
    }

    public static void logPairEvent(String eventId, String label){
        StatisticHelper.logOrderedEvent(eventId, label);
    }

    /**
     * Has no body, so calling it has no effect; the same holds for noopInit, noopTrack and
     * noopReport below.
     */
    public static void noopLog(String string){
    }

    public static void logStartEvent(String levelId){
        StatisticHelper.onLevelStart(levelId);
    }

    public static void logEventName(String pageName){
        StatisticHelper.onPageEnd(pageName);
    }

    /**
     * number and price go unchanged to StatisticHelper.logPurchaseItem as an int and a double.
     */
    public static void logDoubleEvent(String itemName, int number, double price) {
        StatisticHelper.logPurchaseItem(itemName, number, price);
    }

    public static void noopInit(Context context){
    }

    public static void noopTrack(Context context, String string){
    }

    public static void noopReport(String log){
    }


    /**
     * Returns a JSON string with "device_id" and, when getMac succeeds, "mac". It returns null
     * only if building the object throws.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject obj = new JSONObject();
            String id = "";
            // Each lookup has its own try, so one failing source does not stop the others from
            // being tried.
            try {
                id = DeviceInfoFacade.getDeviceId();
            } catch (Exception e) {

            }
            String mac = "";
            try {
                mac = DeviceInfoFacade.getMac();

                // The put is inside the try, so if getMac throws, "mac" is left out of the object
                // and mac stays empty for the fallback below.
                obj.put("mac", mac);
            } catch (Exception e) {

            }

            // The fallback order is device id, then MAC, then Android id. For example, if
            // getDeviceId throws and getMac returns an empty string, id is still empty here, so
            // getAndroidId is tried next.
            if(TextUtils.isEmpty(id)){
                id = mac;
            }


            if(TextUtils.isEmpty(id)) {
                try {
                    id = DeviceInfoFacade.getAndroidId();
                } catch (Exception e) {

                }
            }

            // Written even when all three sources failed or were empty, in which case device_id is
            // an empty string.
            obj.put("device_id", id);

            return obj.toString();
        } catch (Exception e) {

            // Reached only when a JSONObject operation throws; the method then falls through to
            // return null.
            e.printStackTrace();
        }
        return null;

    }
}
