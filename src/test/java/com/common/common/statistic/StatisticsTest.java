/*
 * Tests the statistics pipeline against a StubServer. setUp initializes UserAppHelper,
 * pre-initializes NdStatisticHelper and starts StatisticHelper with a single-thread executor.
 * Tests log events, start an upload with onAppBackground or NdStatisticHelper.onResume, then poll
 * the server's stored records. Other tests read the received lists of AttributionTracker,
 * SessionAnalytics, AdManager and BundleAnalytics, or use reflection to reach StatisticsAgent's
 * scheduledTask and RequestStatisticHelper's statisticFilter.
 */
package com.common.common.statistic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.common.common.UserAppHelper;
import com.common.common.utils.ActivityTracker;
import com.common.common.utils.AnalyticsEvents;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import admanager.AdManager;
import app.onlineconfig.OnlineConfig;
import attribution.AttributionTracker;
import bundleevents.BundleAnalytics;
import sessionanalytics.SessionAnalytics;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // The version is set before initialization, and the ver, _app_ver and _app_version fields
        // below are expected to carry 2.5.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.0";
        UserAppHelper.getInstance().attachContext(app);
        server.pointHosts(app);
        app.getApplicationInfo().metaData.putString("APP_ID", "1001");
        UserAppHelper.getInstance().initialize(app);
        // As the app's start does: with pre-init allowed (the default), init leaves the NDS engine
        // setup to preInit.
        NdStatisticHelper.preInit(app);
        StatisticHelper.init(app, Executors.newSingleThreadExecutor());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits up to 15 s for the first record of a kind that has the given field values. */
    private JsonObject awaitRecord(String kind, String... fieldValues) throws InterruptedException {
        // 150 rounds of 100 ms give the 15 s. Each round rescans every stored record of the kind.
        for (int i = 0; i < 150; i++) {
            for (Object record : server.stored(kind)) {
                JsonObject json = (JsonObject) record;
                boolean match = true;
                // fieldValues is read in pairs of name then expected text, so
                // "event","shop","label","open" needs both fields to match. A record missing a
                // named field does not match.
                for (int f = 0; f < fieldValues.length; f += 2) {
                    // getAsString compares numbers by their text, so a numeric field matches a
                    // value such as "5".
                    match &= json.has(fieldValues[f]) && fieldValues[f + 1].equals(json.get(fieldValues[f]).getAsString());
                }
                if (match) {
                    return json;
                }
            }
            Thread.sleep(100);
        }
        // The message lists every stored record of the kind, to show what did arrive.
        throw new AssertionError("no " + kind + " record with " + String.join(",", fieldValues) + " in " + server.stored(kind));
    }

    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        // The loop polls at most 150 times, 100 ms apart. The final assert makes a timeout fail
        // instead of passing silently.
        for (int i = 0; i < 150 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get());
    }

    /**
     * Waits until the start-up upload (onAppStart at init) is done, which puts the next poll a
     * minute away; a background upload asked for while it runs would be put off by its success.
     */
    private static void awaitStartUpload() throws Exception {
        Field next = StatisticsAgent.class.getDeclaredField("scheduledTask");
        next.setAccessible(true);
        // Loops while the scheduled task's remaining delay is under 10 s. It stops when the next
        // poll is far away, or after 15 s without failing.
        for (int i = 0; i < 150 && ((ScheduledFuture<?>) next.get(StatisticsAgent.getInstance())).getDelay(TimeUnit.SECONDS) < 10; i++) {
            Thread.sleep(100);
        }
    }

    /** The platform-1 events (re-reported to the attribution stand-in) and attribute events, by name. */
    private static List<Map<String, Object>> attributionEvents(String name) {
        List<Map<String, Object>> events = new ArrayList<>();
        // Each received call is an array of method name, event name and parameter map, and only
        // logEvent calls with this name are kept.
        for (Object[] call : AttributionTracker.received()) {
            if ("logEvent".equals(call[0]) && name.equals(call[1])) {
                @SuppressWarnings("unchecked")
                Map<String, Object> values = (Map<String, Object>) call[2];
                events.add(values);
            }
        }
        return events;
    }

    private static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Builds a map from alternating key and value arguments, and each key must be a String.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void legacyEventsReachTheServerAndLeaveTheDatabase() throws Exception {
        // Waiting first keeps the start-up upload's success from putting off the background upload
        // started below.
        awaitStartUpload();
        // A stored row whose date went bad is repaired from its timestamp (seconds) before sending.
        StatisticsDbHelper db = new StatisticsDbHelper(app, null);
        StatisticsBean seeded = new StatisticsBean();
        seeded.setUuid("seeded-row");
        seeded.setEvent("seeded");
        seeded.setTstamp(1718000000L);
        // The seven-digit date lacks a leading zero. The assertion below expects the eight-digit
        // form derived from the timestamp.
        seeded.setDate("2024610");
        seeded.setStatus(1);
        seeded.setVer("2.5.0");
        seeded.setTimes(1);
        seeded.setDu(0);
        db.saveAll(Collections.singletonList(seeded));

        // The two identical shop/open logs become one record with times 2, and the counted event
        // stores its count, 5, in times.
        StatisticHelper.logAppEvent(app, "shop", "open");
        StatisticHelper.logAppEvent(app, "shop", "open");
        StatisticHelper.logEventCount(app, "coins", 5);
        StatisticHelper.onAppBackground(app);

        assertEquals(2, awaitRecord("oldevent", "event", "shop", "label", "open").get("times").getAsInt());
        assertEquals(5, awaitRecord("oldevent", "event", "coins").get("times").getAsInt());
        JsonObject repaired = awaitRecord("oldevent", "event", "seeded");
        assertEquals("20240610", repaired.get("date").getAsString());
        assertEquals("2.5.0", repaired.get("ver").getAsString());
        // After sending, no legacy row is left unuploaded or failed.
        await(() -> db.queryUnuploaded(1, 100).isEmpty() && db.queryFailed(1).isEmpty());
    }

    @Test
    public void orderedEventsReachTheServerInOrderWithTheAppVersion() throws Exception {
        StatisticHelper.logOrderedEvent("tutorial", "step1");
        // The pause keeps the two ordered events from being logged in the same millisecond.
        Thread.sleep(5);
        StatisticHelper.logOrderedEvent("tutorial", "step2");
        StatisticHelper.onAppBackground(app);

        JsonObject first = awaitRecord("seqevent", "event", "tutorial", "label", "step1");
        JsonObject second = awaitRecord("seqevent", "event", "tutorial", "label", "step2");
        assertEquals("2.5.0", first.get("ver").getAsString());
        List<Object> stored = server.stored("seqevent");
        // Order is checked by position in the server's stored list.
        assertTrue(stored.indexOf(first) < stored.indexOf(second));
        // The ordered events live in the statistic2 database, which empties once they are sent.
        com.common.common.statistic2.StatisticsDbHelper db = new com.common.common.statistic2.StatisticsDbHelper(app, null);
        await(() -> db.queryByStatus(1, 100).isEmpty());
    }

    @Test
    public void anErrorAnswerKeepsTheEventsForTheNextPoll() throws Exception {
        awaitStartUpload();
        server.handle("/busy", call -> StubServer.Reply.text("error 500"));
        // Pointing host_oldevent at /busy sends both the legacy and the ordered reports there, as
        // the two paths awaited below show.
        app.getApplicationInfo().metaData.putString("host_oldevent", server.url() + "/busy");
        StatisticHelper.logAppEvent(app, "shop", "kept");
        StatisticHelper.logOrderedEvent("tutorial", "kept");
        StatisticHelper.onAppBackground(app);

        // Refused batches are sent again at the next 2 s poll, so nothing left the databases.
        await(() -> server.calls("/busy/EventStatServ/report.do").size() >= 2
                && server.calls("/busy/EventStatSeqRTServ/report.do").size() >= 2);
        // The refused rows are still in both databases, marked as failed.
        assertFalse(new StatisticsDbHelper(app, null).queryFailed(1).isEmpty());
        assertFalse(new com.common.common.statistic2.StatisticsDbHelper(app, null).queryFailed(1).isEmpty());
    }

    @Test
    public void aNewStartReplacesThePollTask() throws Exception {
        awaitStartUpload();
        Field next = StatisticsAgent.class.getDeclaredField("scheduledTask");
        next.setAccessible(true);
        ScheduledFuture<?> first = (ScheduledFuture<?>) next.get(StatisticsAgent.getInstance());
        StatisticsAgent.getInstance().onAppStart(app);
        // A second start cancels the earlier scheduled poll instead of running both.
        assertTrue(first.isCancelled());
    }

    @Test
    public void ndsCustomEventsAndUserInfoReachTheServer() throws Exception {
        // The score parameter becomes a top-level field of the record next to _event_id, and
        // onResume starts the NDS upload.
        StatisticHelper.logEventWithParams(app, "nd_custom", map("score", 5));
        NdStatisticHelper.onResume();

        JsonObject event = awaitRecord("ndevent", "_event_id", "nd_custom");
        assertEquals(5, event.get("score").getAsInt());
        assertEquals("2.5.0", event.get("_app_ver").getAsString());
        assertFalse(event.get("_dev_id").getAsString().isEmpty());

        NdStatisticHelper.setUserProperty("vip_level", "3");
        JsonObject info = awaitRecord("userinfo", "vip_level", "3");
        // A user property sends a userinfo record with trigger type 0, and its install time starts
        // with today's date in Asia/Shanghai.
        assertEquals(0, info.get("_trigger_type").getAsInt());
        assertEquals("2.5.0", info.get("_app_version").getAsString());
        assertTrue(info.get("_inst_time").getAsString().startsWith(LocalDate.now(ZoneId.of("Asia/Shanghai")).toString()));
    }

    @Test
    public void ndsEventsTheServerRefusesAreKeptAndSentLater() throws Exception {
        // NDS reports go to /down, which refuses them, so the event must stay queued.
        app.getApplicationInfo().metaData.putString("host_event", server.url() + "/down");
        StatisticHelper.logEventWithParams(app, "nd_kept", map("n", 1));
        NdStatisticHelper.onResume();
        await(() -> !server.calls("/down/EventStatServ/reportByBody.do").isEmpty());

        // Pointing hosts back at the server lets the next onResume deliver the kept event.
        server.pointHosts(app);
        NdStatisticHelper.onResume();
        awaitRecord("ndevent", "_event_id", "nd_kept");
    }

    @Test
    public void gameAndLevelEventsReachTheAdManager() {
        StatisticHelper.logWithAttributes("start", map("game_name", "dark forest"), 1);
        StatisticHelper.logWithAttributes("game_start", map("mode_level", "world 2"), 1);

        List<Object[]> calls = AdManager.received();
        // start with game_name becomes onEnterGame, and game_start with mode_level becomes
        // onEnterLevel with the event name. The two calls arrive in logging order.
        assertArrayEquals(new Object[]{"onEnterGame", "dark forest"}, calls.get(calls.size() - 2));
        assertArrayEquals(new Object[]{"onEnterLevel", "game_start", "world 2"}, calls.get(calls.size() - 1));
    }

    @Test
    public void bundleEventsReachTheBundleService() {
        // The three arguments map in order to the character, level and score keys of a post_score
        // bundle.
        AnalyticsEvents.logPostScore("knight", "3", "1200");

        List<Object[]> events = BundleAnalytics.received();
        Object[] last = events.get(events.size() - 1);
        assertEquals("post_score", last[1]);
        Bundle params = (Bundle) last[2];
        assertEquals("knight", params.getString("character"));
        assertEquals("3", params.getString("level"));
        assertEquals("1200", params.getString("score"));
    }

    @Test
    public void newEventsFanOutByPlatformAndAttributeFlag() throws Exception {
        // Platform 3 takes attribute events only; "att" is a flag, not a parameter.
        StatisticHelper.logWithAttributes("fan_attr", map("att", true, "x", 1), 3);
        // Platforms 3 and 4 without the att flag reach neither the session list nor the
        // attribution list.
        StatisticHelper.logWithAttributes("fan_plain", map("x", 2), 3, 4);
        // No platform means all; a plain event goes to platform 1 (NDS and its re-report).
        StatisticHelper.logEventNoParams("fan_all");

        List<String> session = new ArrayList<>();
        for (Object[] call : SessionAnalytics.received()) {
            if ("logEvent".equals(call[0])) {
                session.add(call[1] + "=" + call[2]);
            }
        }
        assertTrue(session.contains("fan_attr={x=1}"));
        assertFalse(session.toString().contains("fan_plain"));
        assertFalse(session.toString().contains("fan_all"));
        assertTrue(attributionEvents("fan_attr").isEmpty());
        assertTrue(attributionEvents("fan_plain").isEmpty());
        // fan_all reaches the attribution list exactly once and also the NDS server, but not the
        // session list.
        assertEquals(1, attributionEvents("fan_all").size());

        NdStatisticHelper.onResume();
        awaitRecord("ndevent", "_event_id", "fan_all");
        // fan_attr was logged for platform 3 only, so no NDS record mentions it.
        assertTrue(server.stored("ndevent").toString().indexOf("fan_attr") < 0);
    }

    @Test
    public void foregroundAndBackgroundAreReportedFromActivityTransitions() throws Exception {
        ActivityTracker tracker = ActivityTracker.getInstance(app);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A baseline is taken because the received list is compared by growth.
        int foregrounds = attributionEvents("app_foreground").size();
        awaitStartUpload();

        StatisticHelper.logEventNoParams("level_up");
        // Two start/stop cycles of one activity give two foreground and two background events.
        tracker.onActivityStarted(activity);
        tracker.onActivityStopped(activity);
        tracker.onActivityStarted(activity);
        tracker.onActivityStopped(activity);

        List<Map<String, Object>> fg = attributionEvents("app_foreground");
        assertEquals(foregrounds + 2, fg.size());
        // The first foreground has no background_duration. The second measures the time since the
        // stop before it, which cannot be negative.
        assertNull(fg.get(foregrounds).get("background_duration"));
        assertTrue((Long) fg.get(foregrounds + 1).get("background_duration") >= 0);
        List<Map<String, Object>> bg = attributionEvents("app_background");
        // The background event names the last event logged, level_up.
        assertEquals("level_up", bg.get(bg.size() - 1).get("last_event"));
        // The legacy event of the first foreground is sent by the background upload.
        awaitRecord("oldevent", "event", "app", "label", "app_foreground");
    }

    @Test
    public void requestStatisticsFollowTheSessionSample() throws Exception {
        // Decided once per session: sampled when the session's ratio (1-100) is within the online
        // threshold, 100 on the server. The decision taken before the sync is cleared.
        OnlineConfig config = OnlineConfig.init(app, VolleySingleton.getInstance(app).getRequestQueue()).update();
        await(config::isSynced);
        Field decided = RequestStatisticHelper.class.getDeclaredField("statisticFilter");
        decided.setAccessible(true);
        // Nulling statisticFilter makes shouldStatistic decide again with the synced threshold.
        decided.set(RequestStatisticHelper.getInstance(), null);
        assertTrue(RequestStatisticHelper.getInstance().shouldStatistic());
        int statusFails = attributionEvents("config_net_status_fail").size();

        // A request to a listed host ("remotecfg") that the server answers with 404.
        String url = server.url() + "/host-remotecfg/ping";
        RequestFuture<String> future = RequestFuture.newFuture();
        VolleySingleton.getInstance(app).addToRequestQueue(new StringRequest(Request.Method.GET, url, future, future));
        try {
            // The 404 reply makes the request fail, so get throws ExecutionException and fail() is
            // not reached.
            future.get(10, TimeUnit.SECONDS);
            fail();
        } catch (ExecutionException expected) {
        }

        List<Map<String, Object>> reported = new ArrayList<>();
        for (Map<String, Object> event : attributionEvents("req_statistic_info")) {
            // Records are matched by uuid, which holds the request path.
            if ("/host-remotecfg/ping".equals(event.get("uuid"))) {
                reported.add(event);
            }
        }
        // There is one start record and one fail record. The fail adds exactly one
        // config_net_status_fail event.
        assertEquals(2, reported.size());
        assertEquals(map("host", url, "bizid", "remotecfg", "uuid", "/host-remotecfg/ping", "request_status", "start"), reported.get(0));
        assertEquals("status_code_404", reported.get(1).get("errortype"));
        assertEquals("fail", reported.get(1).get("request_status"));
        assertEquals(statusFails + 1, attributionEvents("config_net_status_fail").size());
    }

    @Test
    public void onceOnlyEventsAreLoggedOncePerName() {
        AnalyticsEvents.logNewEventOnce("first_purchase", 1);
        // The second call with the same name is dropped.
        AnalyticsEvents.logNewEventOnce("first_purchase", 1);
        // The map variant shares the key of the same name.
        AnalyticsEvents.logNewEventWithMap("first_purchase", map("sku", "gem"), 1);
        AnalyticsEvents.logNewEventWithMap("first_win", map("mode", "easy"), 1);
        AnalyticsEvents.logNewEventWithMap("first_win", map("mode", "hard"), 1);

        assertEquals(1, attributionEvents("first_purchase").size());
        List<Map<String, Object>> wins = attributionEvents("first_win");
        assertEquals(1, wins.size());
        assertEquals("easy", wins.get(0).get("mode"));
        // The once-only mark is stored under app_new_event_ followed by the event name.
        assertTrue(UserAppHelper.getBoolean("app_new_event_first_win", false));
    }

    @Test
    public void videoAdEventsAreRewrittenBeforeReporting() {
        int plays = attributionEvents("video_play").size();
        int shows = attributionEvents("dbt_ad_show").size();
        // video_play and videoComplete are held back; their params join the next show/success.
        StatisticHelper.logWithAttributes("video_play", map("vp", 1), 1);
        // api_ad is not forwarded at all.
        StatisticHelper.logWithAttributes("api_ad", map(), 1);
        assertEquals(plays, attributionEvents("video_play").size());
        assertTrue(attributionEvents("api_ad").isEmpty());

        StatisticHelper.logWithAttributes("dbt_ad_show", map("adz_type", 4, "jhsdk", "s", "pid", "p1"), 1);
        List<Map<String, Object>> played = attributionEvents("video_play");
        // The held video_play is released with the show's pid merged in, while adz_type and jhsdk
        // are not copied.
        assertEquals(map("pid", "p1", "vp", 1), played.get(played.size() - 1));

        StatisticHelper.logWithAttributes("dbt_ad_videoComplete", map("done", 1, "jhsdk", "s"), 1);
        StatisticHelper.logWithAttributes("video_success", map("r", 1), 1);
        List<Map<String, Object>> success = attributionEvents("video_success");
        // video_success takes the videoComplete params except jhsdk, and pid is absent because
        // these replace the show params.
        assertEquals(map("r", 1, "done", 1), success.get(success.size() - 1));

        // Without a videoComplete, success takes the saved show params.
        StatisticHelper.logWithAttributes("video_success", map("r", 2), 1);
        success = attributionEvents("video_success");
        // The show params saved earlier now supply pid p1.
        assertEquals(map("r", 2, "pid", "p1"), success.get(success.size() - 1));

        // Other ad types pass unchanged.
        StatisticHelper.logWithAttributes("dbt_ad_show", map("adz_type", 2), 1);
        // adz_type 2 is passed on as it is, adding exactly one dbt_ad_show.
        assertEquals(shows + 1, attributionEvents("dbt_ad_show").size());
    }
}
