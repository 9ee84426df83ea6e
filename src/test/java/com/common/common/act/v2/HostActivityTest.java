/*
 * Launches HostActivity under ExampleMain's application and takes the GameAct that ActHost reports
 * as current. It then checks the SDK setup done at app start, the first lifecycle calls the game
 * recorded in order, and the text lines that GameCallback and background and foreground moves add
 * to the game's received list.
 */
package com.common.common.act.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.common.AppType;
import com.common.common.UserAppHelper;
import com.common.gdpr.ExampleMain;
import com.common.gdpr.GameAct;
import com.common.route.privacy.GDPRProvider;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.bridge.callback.CocosGameCallback;
import app.bridge.callback.GameCallback;
import app.onlineconfig.RemoteConfig;
import router.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleMain.ExampleApp.class)
public class HostActivityTest {
    private ActivityController<HostActivity> host;
    private GameAct game;

    @Before
    public void launch() {
        // setup creates, starts and resumes the activity. Idling the main looper runs posted work,
        // so the switch to the game has happened before getCurrent is read.
        host = Robolectric.buildActivity(HostActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        game = (GameAct) ActHost.getInstance().getCurrent();
    }

    @After
    public void stopServer() {
        // The server is ExampleMain's static field, so it is stopped after each test.
        ExampleMain.server.stop();
    }

    @Test
    public void appStartSetsTheSdkUpAndSwitchesFromStartToGame() throws InterruptedException {
        // Remote config arrives asynchronously, so this polls every 100 ms, for up to 10 s, until
        // welcome_text is non-empty.
        for (int i = 0; i < 100 && RemoteConfig.getValue("welcome_text").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("hello", RemoteConfig.getValue("welcome_text"));
        assertTrue(UserAppHelper.isInitialized());
        assertSame(AppType.GAME, UserAppHelper.getAppType());
        assertNotNull(ServiceLocator.getInstance().getProvider(GDPRProvider.class));
        // Only the first seven calls are compared, so later calls do not affect the result.
        assertEquals(Arrays.asList("preInit", "preOnCreateBeforeSuper", "preOnCreate",
                "onCreate", "onStart", "onResume", "onWindowFocusChanged"), game.calls.subList(0, 7));
    }

    @Test
    public void callbacksReachTheGameBridgeForEachAppType() {
        GameCallback.create().onAppSharedToPlat(3);
        assertEquals("afterShareApp {platType=3}", game.received.get(game.received.size() - 1));

        // Changing the app type changes which callback create returns. The video failure with flag
        // 2 and time 7 arrives as afterVideo with result 0.
        UserAppHelper.setAppType(AppType.COCOS_GAME_APP);
        GameCallback cocos = GameCallback.create();
        assertTrue(cocos instanceof CocosGameCallback);
        cocos.onVideoFailed(2, 7L);
        assertEquals("afterVideo {result=0, actionTime=7, videoFlag=2}", game.received.get(game.received.size() - 1));
    }

    @Test
    public void backgroundAndForegroundReachTheGame() {
        game.received.clear();
        // Pause and stop give exactly one background event, and restart and resume exactly one
        // foreground event.
        host.pause().stop();
        host.restart().resume();
        assertEquals(Arrays.asList("onAppEnterBackground {}", "onAppEnterForeground {}"), game.received);
    }
}
