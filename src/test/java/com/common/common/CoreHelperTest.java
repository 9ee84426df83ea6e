/*
 * Gives each test a fresh process-like state. setUp uses reflection to null the static singletons
 * of AppInfoManager and UserAppHelper and DevicesUtils' cached IMEI, clears the app channel, then
 * attaches and initializes a new UserAppHelper. One StubServer serves the whole class, so tests
 * compare its call counts before and after. Tests then read persisted values back from
 * PreferenceStore, put a proxy DeviceInfoProvider into ServiceLocator's private map, or flip
 * application flags and metadata.
 */
package com.common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import com.common.common.utils.CommonInfoConfig;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.PreferenceStore;
import com.common.route.deviceinfo.DeviceInfoProvider;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import router.ServiceLocator;
import stubserver.StubServer;

/**
 * UserAppHelper's and DevicesUtils' jobs: device ids, the online country code, the launch-task
 * gate, the app info store, debug level and certification, the shared executor, the common-info
 * flag and UserAppEnv's routing.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreHelperTest {
    private static StubServer server;
    private Application app;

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
        // Robolectric gives each test a new Application, so its hosts are pointed at the shared
        // server again here.
        server.pointHosts(app);
        // Clearing these statics makes the next lookup rebuild them instead of returning what an
        // earlier test left.
        reset(com.common.common.utils.AppInfoManager.class, "instance");
        reset(DevicesUtils.class, "cachedImei");
        UserAppHelper.appChannel = null;
        newProcess();
    }

    /** A new UserAppHelper, attached and initialized as at an app start. */
    private void newProcess() throws Exception {
        reset(UserAppHelper.class, "instance");
        UserAppHelper.getInstance().attachContext(app);
        UserAppHelper.getInstance().initialize(app);
    }

    /**
     * A null receiver in set only works for static fields. A misspelled field name throws
     * NoSuchFieldException.
     */
    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void theDeviceIdIsMadeOnceAndPersists() {
        String id = DevicesUtils.getOrCreateDeviceId(false);
        // 36 is the length of a standard UUID string: 32 hex digits and 4 hyphens.
        assertEquals(36, id.length());
        UserAppHelper.appChannel = null; // a new process
        assertEquals(id, DevicesUtils.getOrCreateDeviceId(false));
        assertEquals(id, UserAppHelper.getDeviceInfo(false));
        // The id is stored under DBT_DEVICEID, which is where it is found again after the channel
        // is cleared.
        assertEquals(id, PreferenceStore.getInstance().getString(app, "DBT_DEVICEID", ""));
    }

    @Test
    public void anAndroidIdGivesAFixedDeviceIdUnlessItIsTheBrokenOne() throws Exception {
        // This is the live map of the ServiceLocator singleton, so the proxy put here is what
        // DevicesUtils gets until the finally block removes it.
        Map<Class<?>, Object> providers = providers();
        try {
            for (String androidId : new String[]{"a1b2c3", "9774d56d682e549c"}) {
                // The proxy returns the loop's android id for getAndroidId and an empty string for
                // any other method.
                providers.put(DeviceInfoProvider.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{DeviceInfoProvider.class},
                        (proxy, method, args) -> method.getName().equals("getAndroidId") ? androidId : ""));
                // Clearing the cached IMEI, the channel and the stored id makes each loop pass
                // derive its id afresh instead of reading the first pass's result.
                reset(DevicesUtils.class, "cachedImei");
                UserAppHelper.appChannel = null;
                PreferenceStore.getInstance().remove(app, "DBT_DEVICEID");
                String id = DevicesUtils.getOrCreateDeviceId(false);
                // The expected fixed id is the name-based UUID of the android id's UTF-8 bytes.
                String hashed = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
                // For a1b2c3 the id must equal that hash. For the second value it must not, so
                // that value gives no fixed id.
                assertEquals(androidId.equals("a1b2c3"), id.equals(hashed));
            }
        } finally {
            providers.remove(DeviceInfoProvider.class);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Class<?>, Object> providers() throws Exception {
        Field f = ServiceLocator.class.getDeclaredField("providers");
        f.setAccessible(true);
        return (Map<Class<?>, Object>) f.get(ServiceLocator.getInstance());
    }

    @Test
    public void deviceGettersDescribeTheDevice() {
        assertEquals(Locale.getDefault().getLanguage(), UserAppHelper.getDeviceLanguage());
        assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), UserAppHelper.getDeviceTimezone());
        assertEquals("mobile", UserAppHelper.getNetworkName(app));
        assertEquals(Build.MODEL, UserAppHelper.getDeviceModel());
        // A 32-bit-only device has an empty 64-bit list.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_32_BIT_ABIS", new String[] {"armeabi-v7a", "armeabi"});
        // With the 64-bit list empty, the result is the 32-bit entries joined by commas in array
        // order.
        assertEquals("armeabi-v7a,armeabi", DevicesUtils.getCpuAbiList());
    }

    @Test
    public void theOnlineCountryCodeIsAskedOnceThenCached() throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        // The count is taken first because the class-wide server keeps calls from earlier tests.
        int calls = server.calls("/dbt/getMyArea.do").size();
        DevicesUtils.fetchOnlineCountryCode(results::add);
        // This endpoint answers {"isoCode":"CN"}, as the routing test below shows, and the
        // callback receives cn. poll returns null after 5 seconds if nothing arrived.
        assertEquals("cn", results.poll(5, TimeUnit.SECONDS));
        DevicesUtils.fetchOnlineCountryCode(results::add);
        assertEquals("cn", results.poll(5, TimeUnit.SECONDS));
        // Two lookups make one request, because the second answer comes from the cache.
        assertEquals(calls + 1, server.calls("/dbt/getMyArea.do").size());
    }

    @Test
    public void launchTasksGateTheStartAndOnlyOneTimeTasksStayDone() throws Exception {
        UserAppHelper helper = UserAppHelper.getInstance();
        // With no tasks registered, the gate is open.
        assertTrue(helper.allLaunchTasksFinished());
        helper.registerLaunchTask("once", false);
        helper.registerLaunchTask("always", true);
        helper.onLaunchTaskComplete("once", false);
        assertFalse(helper.allLaunchTasksFinished());
        helper.onLaunchTaskComplete("always", true);
        assertTrue(helper.allLaunchTasksFinished());

        // After a new process, a task registered with false that was completed before counts as
        // finished at once. A task registered with true must complete again.
        newProcess();
        UserAppHelper.getInstance().registerLaunchTask("once", false);
        assertTrue(UserAppHelper.getInstance().allLaunchTasksFinished());
        UserAppHelper.getInstance().registerLaunchTask("always", true);
        assertFalse(UserAppHelper.getInstance().allLaunchTasksFinished());
    }

    @Test
    public void appInfoFromAnIntentIsSavedAndRestoredInTheNextProcess() throws Exception {
        // The URI host, reward, becomes the key of a map that holds the query parameter id=3 and
        // the items array extra.
        UserAppHelper.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mygame://reward?id=3"))
                .putExtra("items", new String[] {"gem", "coin"}));
        assertEquals("3", UserAppHelper.getAppInfoMap("reward").get("id"));
        UserAppHelper.getInstance().saveAppInfo();

        // The singletons are reset after saving, so the restore below can only succeed from stored
        // data.
        reset(com.common.common.utils.AppInfoManager.class, "instance");
        newProcess();
        UserAppHelper.getInstance().restoreAppInfo();
        assertEquals("3", String.valueOf(UserAppHelper.getAppInfoMap("reward").get("id")));
        // The array extra comes back as a JSON array in its original order.
        assertEquals("[\"gem\",\"coin\"]", new JSONObject(UserAppHelper.getAppInfoJson()).getJSONObject("reward").get("items").toString());
        UserAppHelper.removeAppInfo("reward");
        // Removing the only key leaves an empty JSON object, not an empty string.
        assertEquals("{}", UserAppHelper.getAppInfoJson());
    }

    @Test
    public void debugLevelAndCertificationAreStored() {
        assertEquals(-2, UserAppHelper.getCertificationInfo());
        UserAppHelper.setCertificationInfo(1);
        assertEquals(1, UserAppHelper.getCertificationInfo());

        // With level 1 stored, argument 1 gives 1 either way. Arguments 2 and 3 give 0 once
        // FLAG_DEBUGGABLE is cleared, and 1 when it is set again.
        UserAppHelper.setDebugLevel(1);
        assertEquals(1, UserAppHelper.getDebugLevel(1));
        // Setting the debug level also shows in CommonConfig's static debug value.
        assertEquals(1, CommonConfig.getAppDebugStatic());
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(0, UserAppHelper.getDebugLevel(2));
        assertEquals(0, UserAppHelper.getDebugLevel(3));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(1, UserAppHelper.getDebugLevel(2));
        assertEquals(1, UserAppHelper.getDebugLevel(3));
        // With level 2 stored, argument 3 gives 0 even though the app is debuggable.
        UserAppHelper.setDebugLevel(2);
        assertEquals(0, UserAppHelper.getDebugLevel(3));
    }

    @Test
    public void theSharedExecutorRunsTasksAndIsOneForTheApp() throws Exception {
        UserAppHelper.setAppType(AppType.GAME);
        ExecutorService executor = UserAppHelper.getExecutorService();
        // A second call returns the same instance.
        assertSame(executor, UserAppHelper.getExecutorService());
        assertEquals("done", executor.submit(() -> "done").get(5, TimeUnit.SECONDS));
    }

    @Test
    public void theCommonInfoPageFollowsTheAppSetting() {
        assertFalse(CommonInfoConfig.isCommonInfoPageEnabled());
        app.getApplicationInfo().metaData.putBoolean("useAppCommonInfoPage", true);
        // The change takes effect without a restart, so the metadata is read at call time.
        assertTrue(CommonInfoConfig.isCommonInfoPageEnabled());
    }

    @Test
    public void userAppEnvUsesTheEngineShellExceptInSdkBuilds() {
        UserAppEnv env = new UserAppEnv();
        UserAppHelper.setAppType(AppType.GAME);
        // In a GAME build the call goes over HTTP to the given URL. The JSON body arrives
        // unchanged, and the stub's reply comes back as the answer.
        int calls = server.calls("/dbt/getMyArea.do").size();
        Object answer = env.sendAndRecvByClientHelper("application/json",
                server.url() + "/host-dads/dbt/getMyArea.do", "{\"q\":1}", 5);
        assertEquals("{\"isoCode\":\"CN\"}", answer);
        assertEquals("{\"q\":1}", server.calls("/dbt/getMyArea.do").get(calls).body);
        // In a GAME build, jniCallHelper returns null.
        assertNull(env.jniCallHelper("f", null));

        UserAppHelper.setAppType(AppType.SDK);
        // In an SDK build the native method is called directly, and with no native library loaded
        // in the test JVM it throws UnsatisfiedLinkError. The finally block restores GAME.
        try {
            env.jniCallHelper("f", null);
            fail("an SDK build calls its own native library");
        } catch (UnsatisfiedLinkError expected) {
        } finally {
            UserAppHelper.setAppType(AppType.GAME);
        }
    }
}
