/*
 * Runs OnlineConfig end to end under Robolectric against a StubServer that is started once for the
 * class. Before each test, the app's hosts are pointed at the server and the OnlineConfig and
 * UserAppHelper singletons are cleared by reflection. start() then attaches the context,
 * initializes UserAppHelper and calls OnlineConfig.init(...).update(), which runs syncs on
 * config.scheduler. Results are read only after await() polls for them, because the sync finishes
 * asynchronously. Request bodies the server stored are indexed from a count taken before start(),
 * so requests from earlier tests don't shift them.
 */
package app.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleySingleton;
import com.common.common.CommonConfig;
import com.common.common.UserAppHelper;
import com.common.common.statistic.StatisticHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The remote config sync against the stand-in "remotecfg" service: parameters, server time, the
 * launch task, the cache code and the A/B callback; and a sync that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigSyncTest {
    /**
     * Path of the parameter request; the failure test checks it under the "/down" prefix to see
     * that the request was really sent.
     */
    private static final String OBTAIN = "/DbtRemoteConfig/getParameter/obtain";
    private static StubServer server;
    private Application app;
    private OnlineConfig config;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.pointHosts(app);
        // Clearing these static fields makes start() build fresh singletons, so no params or
        // launch state carry over from an earlier test; this must happen before start().
        reset(OnlineConfig.class, "instance");
        reset(UserAppHelper.class, "instance");
    }

    @After
    public void tearDown() {
        // Every test calls start(), so config is set here; shutting the scheduler down keeps a
        // test's sync loop from running into the next test.
        config.scheduler.shutdownNow();
    }

    /**
     * Sets a static field to null by name; throws NoSuchFieldException if the class has no such
     * field.
     */
    static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds in all, then asserts once more so that
        // a condition still false fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void start() {
        UserAppHelper.getInstance().attachContext(app);
        UserAppHelper.getInstance().initialize(app);
        // update() returns the OnlineConfig, so config is the instance whose scheduler is running.
        config = OnlineConfig.init(app, VolleySingleton.getInstance(app).getRequestQueue()).update();
    }

    @Test
    public void syncStoresTheParamsAndKeepsThemWhenTheServerAnswersSame() throws Exception {
        // Counting earlier remotecfg bodies makes get(before) this test's first request and
        // get(before + 1) the relaunch's request.
        int before = server.stored("remotecfg").size();
        start();
        // Right after start() the sync has not answered yet, so the launch task is still open.
        assertFalse(UserAppHelper.getInstance().allLaunchTasksFinished());
        await(config::isSynced);

        assertEquals("hello", RemoteConfig.getValue("welcome_text"));
        assertEquals("{\"max\":30,\"start\":1}", CommonConfig.getOnlineConfigParams("level_config"));
        assertTrue(UserAppHelper.getInstance().allLaunchTasksFinished());
        assertEquals("Asia/Shanghai", config.getServerTimeZone());
        // The reported server time must be within one minute of the local clock.
        assertTrue(Math.abs(config.getServerTimeNow() - System.currentTimeMillis()) < 60000);
        JsonObject first = (JsonObject) server.stored("remotecfg").get(before);
        assertEquals(app.getPackageName(), first.get("_pkg").getAsString());
        // A first launch has no cache code yet, so none is sent.
        assertFalse(first.has("cache_code"));
        // Logging an event of the answer's abValueMap reports its A/B value back.
        StatisticHelper.logEventNoParams("level_start");
        await(() -> server.stored("abcallback").contains("{\"exp\":\"level_ab\",\"group\":\"B\"}"));

        // The next launch sends the hash it was given; the server answers "same" and the
        // cached params stay.
        config.scheduler.shutdownNow();
        // Kept so its cache code can be compared with the one the relaunch sends.
        OnlineConfig previous = config;
        // Clearing the field again makes start() build a new OnlineConfig instead of returning
        // this one.
        reset(OnlineConfig.class, "instance");
        start();
        await(config::isSynced);
        JsonObject second = (JsonObject) server.stored("remotecfg").get(before + 1);
        assertEquals(previous.getCacheCode(), second.get("cache_code").getAsString());
        assertEquals("hello", RemoteConfig.getValue("welcome_text"));
    }

    @Test
    public void aSecondUpdateStopsTheFirstSyncLoop() {
        start();
        // update() on the same instance must shut this scheduler down and install a new one.
        ScheduledExecutorService first = config.scheduler;
        config.update();
        assertTrue(first.isShutdown());
        assertFalse(config.scheduler.isShutdown());
    }

    @Test
    public void aFailedSyncLeavesTheLaunchTaskOpenAndNoParams() throws Exception {
        // Pointing the remotecfg host at the server's /down path makes the parameter request fail.
        app.getApplicationInfo().metaData.putString("host_remotecfg", server.url() + "/down");
        start();
        // Waits until the request has reached /down, then sleeps 200 ms so the failure can be
        // handled before the asserts check that nothing changed.
        await(() -> !server.calls("/down" + OBTAIN).isEmpty());
        Thread.sleep(200);

        assertFalse(config.isSynced());
        assertFalse(UserAppHelper.getInstance().allLaunchTasksFinished());
        // With no params synced, the value comes back as the empty string.
        assertEquals("", RemoteConfig.getValue("welcome_text"));
    }
}
