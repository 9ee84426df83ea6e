package com.common.gdpr;

import android.content.pm.Signature;
import android.os.Looper;

import com.common.common.UserApp;
import com.common.common.act.v2.ActHost;
import com.common.common.act.v2.HostActivity;
import com.common.common.utils.AnalyticsEvents;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.bridge.callback.GameCallback;
import app.onlineconfig.RemoteConfig;
import stubserver.StubServer;

/**
 * Runs the example game under Robolectric: starts the stand-in server, lets the SDK start in the
 * app, launches the host Activity, sends an event and a callback, goes to the background and back,
 * and prints what happened. Start it with: mvn -B -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleMain.ExampleApp.class)
public class ExampleMain {
    /**
     * Static so that run() can reach the server that ExampleApp.onCreate started, because
     * Robolectric creates the application before the test method runs.
     */
    public static StubServer server;

    /** The game's Application: it configures the SDK's hosts, then starts the SDK. */
    public static class ExampleApp extends UserApp {
        @Override
        public void onCreate() {
            try {
                // The server starts before super.onCreate, because the SDK starts there and its
                // hosts must already point here.
                server = StubServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.out.println("[example] stand-in server at " + server.url());
            server.pointHosts(this);
            // an installed app is signed: the host gives the package its signing certificate
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {new Signature("example-game-certificate".getBytes())};
            // The signature and APP_ID are set before super.onCreate starts the SDK.
            getApplicationInfo().metaData.putString("APP_ID", "example-game");
            super.onCreate();
        }
    }

    public static void main(String[] args) {
        // Running the class through JUnitCore lets the Robolectric runner build the Android
        // environment; calling run() directly would not.
        Result result = JUnitCore.runClasses(ExampleMain.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("[example] failed: " + failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "[example] done" : "[example] FAILED");
        // The exit code is 0 only when every test passed, and exiting also ends any threads still
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        // The cast below assumes the host shows a GameAct once the main looper has idled;
        // otherwise it throws ClassCastException.
        shadowOf(Looper.getMainLooper()).idle();
        GameAct game = (GameAct) ActHost.getInstance().getCurrent();
        System.out.println("[example] current template: " + game.getClass().getSimpleName());

        // Polls every 100 ms for at most 100 rounds, about 10 s, and goes on even if the value is
        // still empty.
        for (int i = 0; i < 100 && RemoteConfig.getValue("welcome_text").isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("[example] remote config welcome_text = " + RemoteConfig.getValue("welcome_text"));

        AnalyticsEvents.logNewEvent("example_event", 1);
        GameCallback.create().onAppShared();

        host.pause().stop();
        host.restart().resume();
        // Gives work on other threads 3 s before the server's stores are read.
        Thread.sleep(3000);

        System.out.println("[example] commands the game received: " + game.received);
        System.out.println("[example] counted events the server received: " + server.stored("oldevent"));
        System.out.println("[example] events the server received: " + server.stored("ndevent"));
        System.out.println("[example] user info the server received: " + server.stored("userinfo"));
        // The Activity is destroyed before the server stops.
        host.pause().stop().destroy();
        server.stop();
    }
}
