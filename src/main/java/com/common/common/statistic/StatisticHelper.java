/*
 * Static facade that routes app analytics calls to several reporters (StatisticsAgent,
 * StatisticsReporter, SessionStatistics, AttributeStatistics, NdStatisticHelper and others). Most
 * keyed events funnel through logEventNoParams, logJsonEvent or logWithAttributes into
 * logNewEvent. logNewEvent applies the enabled flag and session and ad filters, may rename the
 * event, notifies OnlineConfig and the ads manager, then fans the event out by platform code: 3
 * and 4 only for attribute events, 1 for NdStatisticHelper and attribution reporting. init must
 * run first, because it sets up the StatisticsAgent and StatisticsReporter instances that later
 * calls such as onAppBackground use. onAppBackground stores a timestamp under "app_background"
 * that onAppForeground reads back to report background duration.
 */
package com.common.common.statistic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.VolleySingleton;
import com.common.common.CommonConfig;
import com.common.common.CommonPrefs;
import com.common.common.UserAppHelper;
import com.common.common.helper.AdsManagerHelper;
import com.common.common.statistic2.StatisticsReporter;
import com.common.common.utils.PrefsStore;
import com.common.common.utils.LogUtils;
import com.common.common.utils.ParseUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import ad.events.AdEventFilter;
import app.onlineconfig.OnlineConfig;
import facade.FacadeHelper;

public class StatisticHelper {
	/**
	 * Null until the first platform-1 event, then loaded once from online config and kept for the
	 * process.
	 */
	private static ArrayList<String> flushEvents;
	/**
	 * Checked only by logNewEvent, so direct reporter calls such as logEvent or logDuration still
	 * report while disabled.
	 */
	private static volatile boolean enabled = true;

	/**
	 * Turns the reporting of new events on or off.
	 */
	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	/**
	 * Forwards the retention signal to three separate reporters in turn.
	 */
	public static void reportRetention(Context context) {
		logInfo("统计SDK-上报留存");
		StatisticConfig.reportRetention(context);
		SessionStatistics.reportRetention(context);
		FacadeHelper.getInstance().reportRetention(context);
	}

	/**
	 * Only writes a log line; no reporter is called.
	 */
	public static void onLevelComplete(String levelId) {
		logInfo("统计SDK-游戏等级完成");
	}

	public static void onActivityPause(Activity act) {
		logInfo("统计SDK-onPause");

	}

	public static void onActivityResume(Activity act) {
		logInfo("统计SDK-onResume");

	}

	/**
	 * n is forwarded to StatisticsAgent as the occurrence count for this label.
	 */
	public static void logEventWithLabel(Context context, String eventId,
			String label, int n) {
		logInfo("统计SDK-事件统计：" + eventId + ",label:" + label + ",n:" + n);
		StatisticsAgent.onEventTimes(eventId, label, n);
	}

	public static void logOrderedEvent(String eventId, String label) {
		logInfo("统计SDK-顺序事件：" + eventId + ",label:" + label);
		StatisticsReporter.onEvent(eventId, label);
	}

	public static void logEventCount(Context context, String eventId, int count) {
		logInfo("统计SDK-事件统计：" + eventId + ",n:" + count);
		StatisticsAgent.onEventCount(eventId, count);
	}

	/**
	 * param must be non-null because toString is called for the log line; it is sent as a Gson
	 * JSON string.
	 */
	public static void logEventWithParams(Context context, String key,
			HashMap<String, Object> param) {
		logInfo("统计SDK-事件统计：" + key + ",param:" + param.toString());
		NdStatisticHelper.onEvent(key, new Gson().toJson(param));
	}

	public static void onLevelStart(String levelId) {
		logInfo("统计SDK-游戏等级开始");

	}

	public static void logPurchaseItem(String itemName, int number, double price) {
		logInfo("统计SDK-购买道具:" + itemName + ", number:" + number + ", price"
				+ price);

	}

	/**
	 * flag is passed through unchanged to SessionStatistics.
	 */
	public static void reportAppUsageTime(Long time, int flag) {
		logInfo("统计SDK-获取App使用时长：" + time);
		SessionStatistics.reportAppUsageTime(time, flag);

	}

	/**
	 * 
	 * @param name
	 *            : 事件名
	 * @param properties
	 *            : 参数
	 */
	public static void logNewEvent(final String name,
			final HashMap<String, Object> properties, boolean isAttribute,
			final int... platform) {
		// Checked before anything else, so a disabled helper drops even events with null
		// properties.
		if (!enabled) {
			return;
		}
		// Retried with an empty map; that path goes through logWithAttributes, so the caller's
		// isAttribute is replaced by false.
		if (null == properties) {
			logInfo("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
			logEventNoParams(name, platform);
			return;
		}

		// The session state can veto the event based on its name, properties and platforms.
		if (!SessionState.getInstance().isEventAllowed(name, properties, platform)) {
			logInfo("统计SDK-新统计：" + name + " [SET FILTER]" + ", properties:"
					+ properties.toString());
			return;
		}

		// 视频事件模块
		if (AdEventFilter.handleVideoEvent(name, properties)) {
			logInfo("统计SDK-新统计：AdShowEvent ："+name
					+ " [SET FILTER]" + ", properties:" + properties.toString());
			return;
		}

		// From here on every step uses the possibly renamed event id, not the original name.
		String curEventName = AdEventFilter.filterEventId(name, properties);
		// OnlineConfig sees the event before platform routing, even when no platform below
		// matches.
		OnlineConfig.getInstance().dispatchEvent(curEventName);

		// app_launch is logged at debug level, every other event at info level.
		if (TextUtils.equals("app_launch", curEventName)) {
			logDebug("统计SDK-新统计：" + curEventName + ", properties:"
					+ properties.toString() + ". isAttribute:" + isAttribute);
		} else {
			logInfo("统计SDK-新统计：" + curEventName + ", properties:"
					+ properties.toString() + ". isAttribute:" + isAttribute);
		}

		if ("start".equals(curEventName)) {
			try {
				// getString throws when "game_name" is absent; the exception is printed and
				// routing below still runs.
				JSONObject jsonObject = new JSONObject(properties);
				String gameName = jsonObject.getString("game_name");

				LogUtils.info("COM-StatisticHelper",
						"COMEnterGameManagerImp---onEnterGame---gameName:"
								+ gameName);
				AdsManagerHelper.getInstance().onEnterGame(gameName);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ("game_start".equals(curEventName)
				|| "game_continue".equals(curEventName)) {
			try {
				JSONObject jsonObject = new JSONObject(properties);
				String level = jsonObject.getString("mode_level");
				LogUtils.info("COM-StatisticHelper",
						"COMEnterGameManagerImp---onEnterLevel---level:"
								+ level);
				AdsManagerHelper.getInstance().modeLevel(curEventName, level);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Platforms 3 and 4 receive the event only when it is marked as an attribute event;
		// platform 1 does not depend on this flag.
		if (isAttribute) {
			if (matchesPlatform(3, platform)) {
				SessionStatistics.logEvent(curEventName, properties);
			}
			if (matchesPlatform(4, platform)) {
				AttributeStatistics.logEvent(curEventName, properties);
			}
		}

		// ND
		if (matchesPlatform(1, platform)) {
			NdStatisticHelper
					.onEvent(curEventName, new Gson().toJson(properties));

			// Config "dbt_flush_events" is a comma list; full-width commas are normalised and
			// entries trimmed, so "a， b,c" becomes [a, b, c].
			if (flushEvents == null) {
				flushEvents = new ArrayList<>();
				String flush_events = ParseUtils.parseString(
						CommonConfig.getOnlineConfigParams("dbt_flush_events"), "");
				Log.d("COM-StatisticHelper", "在线获取的FLUSH_EVENTS为：" + flush_events);
				if (!TextUtils.isEmpty(flush_events)) {
					if (flush_events.contains("，")) {
						flush_events = flush_events.replace("，", ",");
					}
					String[] events = flush_events.split(",");
					for (String event : events) {
						flushEvents.add(event.trim());
					}

				}
				Log.d("COM-StatisticHelper", "FLUSH_EVENTS为："
						+ flushEvents.toString());
			}
			// Listed events trigger an immediate NdStatisticHelper.onResume() after being
			// reported.
			if (flushEvents.contains(curEventName)) {
				NdStatisticHelper.onResume();
			}
			// Attribution reporting happens only on the platform-1 path.
			AttributionEventReport.getInstance().onEvent(curEventName, properties);
		}
	}

	public static void onPageEnd(String pageName) {
		logInfo("统计SDK-页面结束");
	}

	/**
	 * One Volley request queue and the caller's executor are shared by StatisticsAgent and
	 * StatisticsReporter.
	 */
	public static void init(Context context, ExecutorService mExecutorService) {
		logInfo("统计SDK初始化(Application)");
		RequestQueue mRequestQueue = VolleySingleton.getInstance(context)
				.getRequestQueue();
		StatisticsAgent.initialize(context, mRequestQueue, mExecutorService);
		StatisticsAgent.getInstance().onAppStart(context);
		StatisticsReporter.init(context, mRequestQueue, mExecutorService);

		// Stored flag, default false, that is passed to SessionStatistics.init.
		boolean delayReport = CommonPrefs.getBoolean("delayReportStatistic",
				false);
		SessionStatistics.init(UserAppHelper.getApplication(),
				delayReport);
		// SessionStatistics and NdStatisticHelper are initialised with the Application rather than
		// the passed context.
		NdStatisticHelper.init(UserAppHelper.getApplication());
		new StatisticInitializer().init(context);
		AttributionEventReport.getInstance().init();
	}

	public static void onLevelFail(String levelId) {
		logInfo("统计SDK-游戏等级失败");
	}

	public static void logEvent(Context context, String event) {
		logInfo("统计SDK-事件统计：" + event);
		StatisticsAgent.onEventSimple(event);
	}

	public static void onAppForeground(Context context) {
		logInfo("统计SDK进入前台");

		// Retention is reported on each foreground only when this stored flag is set.
		boolean dayStart = CommonPrefs.getBoolean(
				"onAppEnterForegroundReportDayStart", false);
		if (dayStart) {
			reportRetention(UserAppHelper.getApplication());
		}

		// Reads the elapsed time for the timestamp that onAppBackground stores under
		// "app_background".
		Long app_background = PrefsStore.getInstance()
				.getElapsed("app_background");
		HashMap<String, Object> map = new HashMap<String, Object>();

		// With no stored timestamp, the event is sent without background_duration; platform 0
		// means every platform.
		if (app_background != null) {
			map.put("background_duration", app_background);
			logWithAttributes("app_foreground", map, 0);
		} else {
			logEventNoParams("app_foreground", 0);
		}

		logAppEvent(context, "app", "app_foreground");

		ApmReporter
				.report("app_foreground_apm", null);

	}

	public static void onAppBackground(Context context) {
		logInfo("统计SDK进入后台");
		// Both agents are told about the background before the app_background event is logged.
		StatisticsAgent.getInstance().onAppBackground();
		StatisticsReporter.getInstance().onAppBackground();

		HashMap<String, Object> map = new HashMap<String, Object>();
		String lastEventName = SessionState.getInstance().getLastEventName();
		HashMap<String, Object> lastEventParams = SessionState.getInstance()
				.getLastEventParams();

		// The last event's parameters are merged after last_event, so a parameter also named
		// "last_event" overwrites it.
		if (lastEventName != null) {
			map.put("last_event", lastEventName);
			if (lastEventParams != null) {
				map.putAll(lastEventParams);
			}
		}

		logWithAttributes("app_background", map, 0);
		logAppEvent(context, "app", "app_background");
		// Saved last, so the next onAppForeground can measure time spent in the background.
		PrefsStore.getInstance().putTime("app_background",
				System.currentTimeMillis());

		ApmReporter
				.report("app_background_apm", null);
	}

	public static void logAppEvent(Context context, String eventId,
			String label) {
		logInfo("统计SDK-事件统计：" + eventId + ",label:" + label);
		StatisticsAgent.onEventLabel(eventId, label);
	}

	/**
	 * No platforms, or exactly one 0, means every platform: (3) with {} is true, (3) with {1,4} is
	 * false, and (3) with {0,1} is false because 0 is a wildcard only when it is alone.
	 */
	public static boolean matchesPlatform(int targetPlatform, int... platforms) {
		if (platforms == null || platforms.length == 0
				|| (platforms.length == 1 && platforms[0] == 0)) { // 默认所有平台
			return true;
		}

		for (int p : platforms) {
			if (targetPlatform == p) {
				return true;
			}
		}
		return false;
	}

	public static void logDuration(Context context, String eventId, int ms) {
		logInfo("统计SDK-时长统计：" + eventId + ",ms:" + ms);
		StatisticsAgent.onDurationNoLabel(eventId, ms);
	}

	public static void setDebugMode(boolean isDebug) {
		logInfo("设置Debug模式:" + isDebug);
	}

	public static void onPageStart(String pageName) {
		logInfo("统计SDK-页面开始");
	}

	public static void initForActivity(Activity act) {
		logInfo("统计SDK初始化(GameAct)");
	}

	protected static void logDebug(String log) {
		LogUtils.debug("COM-StatisticHelper", log);
	}

	public static void logDurationEvent(Context context, String eventId,
			String label, int n, int ms) {
		logInfo("统计SDK-时长统计：" + eventId + ",label:" + label + ",ms:" + ms);
		StatisticsAgent.onEventDuration(eventId, label, n, ms);
	}

	/**
	 * Removes "att" from the caller's map in place: {"att":true,"x":1} gives isAttribute true and
	 * a map of {"x":1}. Null params reach logNewEvent as null.
	 */
	public static void logWithAttributes(String key,
			HashMap<String, Object> params, int... platforms) {

		// "att" 只作标记用，取出后从参数中移除
		boolean isAttribute = false;
		if (params != null && params.containsKey("att")) {
			isAttribute = ParseUtils.getBoolean(params.get(
					"att"), false);
			params.remove("att");
		}
		logNewEvent(key, params, isAttribute, platforms);
	}

	protected static void logInfo(String log) {
		LogUtils.info("COM-StatisticHelper", log);
	}

	/**
	 * Copies only top-level keys, so nested values stay as JSONObject or JSONArray; unparseable
	 * JSON is printed and the event is dropped.
	 */
	public static void logJsonEvent(String key, String jsonString,
			int... platforms) {
		try {
			Gson gson = new Gson();
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonObject = new JSONObject(jsonString);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String json_key = iterator.next();
				map.put(json_key, jsonObject.get(json_key));
			}
			logWithAttributes(key, map, platforms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A fresh empty map means logNewEvent never takes its null-properties branch from this path.
	 */
	public static void logEventNoParams(String key, int... platforms) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		logWithAttributes(key, map, platforms);
	}

	/**
	 * App使用时长等级上报
	 */
	public static void reportAppLevel(int app_run_level) {
		logInfo("统计SDK-App使用时长等级:" + app_run_level);
		StatisticConfig.reportAppLevel(app_run_level);
		SessionStatistics.reportAppLevel(app_run_level);
		FacadeHelper.getInstance().reportAppLevel(app_run_level);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("level", app_run_level);
		logNewEvent("app_run_level", map, true, 1, 4);
	}

	/**
	 * 上报购买信息
	 */
	public static void reportPurchaseInfo(Float price, String contentType,
			String contentId, String currency) {
		logInfo("统计SDK-上报购买信息：" + price + ",contentType:" + contentType
				+ ",contentId:" + contentId + ",currency:" + currency);
	}

}
