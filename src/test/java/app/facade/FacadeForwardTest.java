/*
 * Checks that each facade passes its work to the module registered for its route. A ProviderStub
 * registered for a route records the names of called methods in calls and their arguments in args,
 * keyed by method name. answer sets a method's return value, or a Function of its arguments that
 * runs at call time. setUp and tearDown unregister every route in ROUTES, and tearDown also resets
 * three singletons, so no registration or instance outlives its test. Each test registers only the
 * stubs it needs, then compares calls, args and returned values.
 */
package app.facade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.common.common.UserAppHelper;
import com.common.route.account.AccountLoginProvider;
import com.common.route.announcement.AnnouncementProvider;
import com.common.route.applog.ApplogProvider;
import com.common.route.ascribe.AscribeProvider;
import com.common.route.banhao.BanhaoProvider;
import com.common.route.bluetooth.BlueToothProvider;
import com.common.route.deviceinfo.DeviceInfoProvider;
import com.common.route.feednative.FeedNativeProvider;
import com.common.route.gaid.GaidProvider;
import com.common.route.givengift.GivenGiftProvider;
import com.common.route.givengift.callback.GetGivenGiftCallback;
import com.common.route.logcat.LogcatManagerCallback;
import com.common.route.logcat.LogcatProvider;
import com.common.route.notification.NotificationProvider;
import com.common.route.qrcode.QRCodeProvider;
import com.common.route.share.ShareProvider;
import com.common.route.task.TaskProvider;
import com.common.route.upgrade.ForeignUpgradeProvider;
import com.common.route.upgrade.IUpgradeCallBack;
import com.common.route.upgrade.UpgradeProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Each facade job with a module registered by the test: the call reaches the module and its
 * answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class FacadeForwardTest {

    /**
     * Every route that a test here registers, so the cleanup reaches all of them.
     */
    private static final Class<?>[] ROUTES = {AccountLoginProvider.class, AnnouncementProvider.class,
            ApplogProvider.class, AscribeProvider.class, BanhaoProvider.class, BlueToothProvider.class,
            DeviceInfoProvider.class, FeedNativeProvider.class, GaidProvider.class, GivenGiftProvider.class,
            LogcatProvider.class, NotificationProvider.class, QRCodeProvider.class, ShareProvider.class,
            TaskProvider.class, UpgradeProvider.class, ForeignUpgradeProvider.class};

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new stub for each test instance, so calls and args start empty.
     */
    private final ProviderStub stub = new ProviderStub();

    @Before
    public void setUp() throws Exception {
        UserAppHelper.getInstance().attachContext(context);
        ProviderStub.unregister(ROUTES);
    }

    @After
    public void tearDown() throws Exception {
        ProviderStub.unregister(ROUTES);
        // The tests that use these singletons also reset them before registering, so the instance
        // they use is made after their stub exists.
        ProviderStub.resetSingleton(AppLogFacade.class);
        ProviderStub.resetSingleton(AscribeManager.class);
        ProviderStub.resetSingleton(FeedNativeManager.class);
    }

    @Test
    public void accountCallsGoToTheLoginModuleAndLeaveTheCallbackToIt() {
        // answer returns the stub, so answers chain before register.
        stub.answer("serverLoginState", 1).answer("serverLoginGetUserInfo", "{\"uid\":7}")
                .register(AccountLoginProvider.class);
        List<Integer> codes = new ArrayList<>();

        AccountLoginFacade.loginApp((code, msg) -> codes.add(code));
        AccountLoginFacade.logoffAccount();

        // loginApp reaches serverLoginApp and logoff reaches doAccountLoginOff; the empty codes
        // list shows that the facade leaves the callback to the module.
        assertEquals(Arrays.asList("serverLoginApp", "doAccountLoginOff"), stub.calls);
        assertTrue(codes.isEmpty());
        assertEquals(1, AccountLoginFacade.getLoginState());
        assertEquals("{\"uid\":7}", AccountLoginFacade.getLoginUserInfo(true));
        // The true flag is passed through unchanged.
        assertEquals(true, stub.args.get("serverLoginGetUserInfo")[0]);
    }

    @Test
    public void forcedLoginRunsEvenWhenLoggedInAndUnforcedOnlyWhenNot() {
        // The array lets the answer Function report a login state that the test changes later.
        int[] state = {1};
        stub.answer("serverLoginState", (Function<Object[], Object>) a -> state[0])
                .register(AccountLoginProvider.class);
        Bundle metaData = context.getApplicationInfo().metaData;
        // Meta-data may be null, so a Bundle is made before forceLogin is written.
        if (metaData == null) {
            metaData = context.getApplicationInfo().metaData = new Bundle();
        }
        LoginCallbacks.Callback callback = (code, msg) -> stub.calls.add("callback " + code);

        metaData.putInt("forceLogin", 1);
        // Trace: forced with state 1, the facade calls serverLoginApp without asking the state;
        // unforced with state 1, it asks serverLoginState and stops; unforced with state 0, it
        // asks and then calls serverLoginApp. No callback entry appears, since the stub never
        // calls it.
        AccountLoginFacade.loginWithForceConfig(callback);
        metaData.remove("forceLogin");
        AccountLoginFacade.loginWithForceConfig(callback);
        state[0] = 0;
        AccountLoginFacade.loginWithForceConfig(callback);

        assertEquals(Arrays.asList("serverLoginApp", "serverLoginState", "serverLoginState", "serverLoginApp"),
                stub.calls);
    }

    @Test
    public void announcementGetsTheFirstSceneEnd() {
        stub.register(AnnouncementProvider.class);

        AnnouncementFacade.notifyFirstSceneLoadEnd(context);

        // The same context object reaches the module.
        assertSame(context, stub.args.get("initInGameFirstSceneLoadEnd")[0]);
    }

    @Test
    public void appLogGetsThePurchaseEvent() throws Exception {
        ProviderStub.resetSingleton(AppLogFacade.class);
        stub.register(ApplogProvider.class);

        // All seven purchase arguments arrive in order, boxed.
        AppLogFacade.getInstance().eventPayPurchase("p1", "o1", "USD", 2, "r1", true, 1.5f);

        assertArrayEquals(new Object[]{"p1", "o1", "USD", 2, "r1", true, 1.5f}, stub.args.get("eventPayPurchase"));
    }

    @Test
    public void ascribeGetsTheEventWithItsData() throws Exception {
        ProviderStub.resetSingleton(AscribeManager.class);
        stub.register(AscribeProvider.class);
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 3);

        AscribeManager.getInstance().reportEvent(context, 5, data);

        assertArrayEquals(new Object[]{context, 5, data}, stub.args.get("onEvent"));
    }

    @Test
    public void banhaoInGameComesFromTheModule() {
        stub.answer("getBanhaoInGame", "ISBN 978-7-1").register(BanhaoProvider.class);

        // The null argument is passed on and the module's string is returned.
        assertEquals("ISBN 978-7-1", BanhaoFacade.getBanhaoInGame(null));
    }

    @Test
    public void bluetoothSendsAndReadsThroughTheModule() {
        byte[] read = {1, 2, 3};
        stub.answer("sendMessage", true).answer("getMessage", read).register(BlueToothProvider.class);
        byte[] sent = {9};

        assertTrue(BluetoothFacade.sendMessage(sent));
        // assertSame shows that the very same arrays pass through in both directions, and the read
        // length of 2 reaches getMessage.
        assertSame(sent, stub.args.get("sendMessage")[0]);
        assertSame(read, BluetoothFacade.readMessage(2));
        assertEquals(2, stub.args.get("getMessage")[0]);
    }

    @Test
    public void deviceInfoComesFromTheModule() {
        stub.answer("getDeviceProperty", "ro.product.model=Pixel").answer("getMac", "02:00:00:00:00:01")
                .register(DeviceInfoProvider.class);

        assertEquals("ro.product.model=Pixel", DeviceInfoFacade.getDeviceProperty());
        assertEquals("02:00:00:00:00:01", DeviceInfoFacade.getMac());
    }

    @Test
    public void feedNativeLoadReturnsTheModulesId() throws Exception {
        ProviderStub.resetSingleton(FeedNativeManager.class);
        stub.answer("loadFeedNativeNew", 4).register(FeedNativeProvider.class);

        // The module's id of 4 is returned and the three arguments arrive in order.
        assertEquals(4, FeedNativeManager.getInstance().loadNewFeedNative(1, 2, 3));
        assertArrayEquals(new Object[]{1, 2, 3}, stub.args.get("loadFeedNativeNew"));
    }

    @Test
    public void gaidComesFromTheModule() {
        stub.answer("getGAID", "38400000-8cf0-11bd-b23e-10b96e40000d").register(GaidProvider.class);

        GaidFacade.initGaid();

        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", GaidFacade.getGaid());
        // Both initGaid and the read reach the module, in that order.
        assertEquals(Arrays.asList("initGaid", "getGAID"), stub.calls);
    }

    @Test
    public void givenGiftsReachTheCallback() {
        Map<String, String> gift = Collections.singletonMap("code", "G1");
        // The answer calls the facade's callback with a one-gift list, which is how that list
        // reaches got.
        stub.answer("getQryGivenGift", (Function<Object[], Object>) a -> {
            ((GetGivenGiftCallback) a[0]).onGivenGiftCallback(Collections.singletonList(gift));
            return null;
        }).register(GivenGiftProvider.class);
        List<Map<String, String>> got = new ArrayList<>();

        GivenGiftFacade.getGivenGift(got::addAll);
        GivenGiftFacade.sendGivenGiftResult("G1");

        assertEquals(Collections.singletonList(gift), got);
        // sendGivenGiftResult is forwarded as upSendGivenGiftResult.
        assertEquals("G1", stub.args.get("upSendGivenGiftResult")[0]);
    }

    @Test
    public void logcatPingAndTestModeGoToTheModule() {
        stub.answer("getPingResult", true).register(LogcatProvider.class);
        LogcatManagerCallback callback = () -> { };

        LogcatFacade.checkTestMode(callback);

        assertTrue(LogcatFacade.getPingResult());
        // checkTestMode hands the module the same callback object through gameCheckTestMode.
        assertSame(callback, stub.args.get("gameCheckTestMode")[0]);
    }

    @Test
    public void notificationStateAndCancelGoToTheModule() {
        stub.answer("getNotifyOpenState", true).register(NotificationProvider.class);

        NotificationFacade.cancelNotify("daily");

        assertTrue(NotificationFacade.getNotifyOpenState());
        // cancelNotify is forwarded as cancelCurNotify with its id.
        assertEquals("daily", stub.args.get("cancelCurNotify")[0]);
    }

    @Test
    public void qrCodePathComesFromTheModule() {
        stub.answer("getPathQRCode", "/data/qr/1.png").register(QRCodeProvider.class);

        assertEquals("/data/qr/1.png", QrCodeFacade.getPathQRCode("https://game/invite", 20, 200));
        // The URL and both numbers arrive in order.
        assertArrayEquals(new Object[]{"https://game/invite", 20, 200}, stub.args.get("getPathQRCode"));
    }

    @Test
    public void shareWithCodeUsesTheSixArgumentShare() {
        stub.register(ShareProvider.class);
        String[] images = {"a.png"};

        ShareFacade.shareAppWithCode(1, "wechat", "t", "c", images, 9);

        // shareAppWithCode calls shareApp with all six arguments in the same order.
        assertArrayEquals(new Object[]{1, "wechat", "t", "c", images, 9}, stub.args.get("shareApp"));
    }

    @Test
    public void launchTasksRunInTheModule() {
        stub.register(TaskProvider.class);

        TaskFacade.executeLaunch();
        TaskFacade.executeGame();
        TaskFacade.executeResume();

        // The three task calls arrive in the order they were made.
        assertEquals(Arrays.asList("executeLaunch", "executeGame", "executeResume"), stub.calls);
    }

    @Test
    public void upgradeDialogAndEntranceUseTheirOwnModules() {
        // The dialog answer calls back with 1 at once; the entrance check goes to a second stub on
        // ForeignUpgradeProvider, whose calls list holds only that check.
        stub.answer("showUpgradeDialog", (Function<Object[], Object>) a -> {
            ((IUpgradeCallBack) a[0]).showDialogCallback(1);
            return null;
        }).register(UpgradeProvider.class);
        ProviderStub foreign = new ProviderStub().answer("checkShowUpdateEntrance", true)
                .register(ForeignUpgradeProvider.class);
        List<Integer> results = new ArrayList<>();

        UpgradeFacade.showUpgradeDialog(results::add);

        assertEquals(Collections.singletonList(1), results);
        assertTrue(UpgradeFacade.shouldShowUpdateEntrance());
        assertEquals(Collections.singletonList("checkShowUpdateEntrance"), foreign.calls);
    }
}
