/*
 * Robolectric tests of the native ad flow against a StubServer. OfferLoader posts an ad request to
 * the exchange named in the HOST_FOR_ADX meta-data and parses the answer into NativeAd objects.
 * NativeAdLoader holds a loaded ad until its container is visible and then shows it, and the
 * server stores tracking requests as records such as imp o1 or click o1. setUp writes the exchange
 * settings before any load because each load reads them. Listener callbacks land in events in
 * order, and the main looper is advanced by hand with idle, idleFor or await.
 */
package ads.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.common.common.UserAppHelper;
import com.google.gson.JsonObject;
import com.net.api.NetAdError;
import com.net.api.NetNativeAdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AdsEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {
    private StubServer server;
    private Application app;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().attachContext(app);
        // The right key for every test; noFillAndAnUndecodableBodyReportTheirCodes replaces it
        // partway through.
        configureExchange(AdsEndpoints.KEY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * HOST_FOR_ADX is "base URL,pkey,key". HttpRequest upgrades "http://" to https and the
     * stand-in speaks plain HTTP, so the scheme is written in capitals, which URL reads alike.
     */
    private void configureExchange(String key) {
        // The application's meta-data Bundle can be null, so one is created before writing.
        if (app.getApplicationInfo().metaData == null) {
            app.getApplicationInfo().metaData = new Bundle();
        }
        app.getApplicationInfo().metaData.putString("HOST_FOR_ADX",
                server.url().replace("http://", "HTTP://") + "," + AdsEndpoints.PKEY + "," + key);
    }

    /**
     * The value the tests call vtype travels in the builder's width; going by the assertions, 1
     * gives offer o1 at 1200x627, 2 gives o2 at 640x360 and 9 gives no fill. run() works on the
     * test thread, and the idle delivers what it posts to the main looper.
     */
    private void load(int vtype, AdLoadListener listener) {
        AdConfig.Builder builder = new AdConfig.Builder();
        builder.width = vtype;
        OfferLoader loader = new OfferLoader(app, new AdConfig(builder));
        loader.listener = listener;
        loader.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects loaded ads in the given list and writes each error into events as its code and
     * message.
     */
    private AdLoadListener recorder(List<NativeAd> ads) {
        return new AdLoadListener() {
            @Override
            public void onAdsLoaded(List<NativeAd> adList) {
                ads.addAll(adList);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                events.add(errorCode + " " + errorMessage);
            }
        };
    }

    /**
     * Turns each NativeAdListener callback into a label, with errors keyed by their code.
     */
    private final NetNativeAdListener adListener = new NetNativeAdListener() {
        @Override
        public void onAdLoaded(String adId) {
            events.add("loaded");
        }

        @Override
        public void onError(NetAdError error) {
            events.add("error " + error.code);
        }

        @Override
        public void adImpression() {
            events.add("impression");
        }

        @Override
        public void adClicked() {
            events.add("clicked");
        }
    };

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances the main looper by 300 ms so that delayed work posted to it runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private int hits(String record) {
        // Counts exact matches among the stored tracking records, so imp o1 counts only
        // impressions of offer o1.
        return Collections.frequency(server.stored("ads_tracking"), record);
    }

    @Test
    public void offersLoadAndParseIntoNativeAds_andTheRequestIdComesBack() {
        List<NativeAd> ads = new ArrayList<>();
        load(1, recorder(ads));

        assertEquals(1, ads.size());
        NativeAd ad = ads.get(0);
        assertEquals(server.url() + "/ads/click/o1", ad.creative.clickUrl);
        assertEquals("1200x627", ad.creative.viewType);
        assertEquals("Install", ad.creative.descButton);
        assertEquals("Puzzle Quest", ad.adSpace.name);
        assertEquals("game", ad.adSpace.viewStyle);
        assertEquals(List.of(server.url() + "/ads/track/imp?offer=o1"), ad.impressionUrls);
        assertEquals("com.example.puzzle", ad.headline);

        // The exchange's request id is kept and sent back as tc with the next request.
        Object requestId = PrefsStore.get(app, "service_id", 0L);
        load(2, recorder(ads));
        assertEquals("640x360", ads.get(1).creative.viewType);
        List<Object> requests = server.stored("ads_request");
        JsonObject first = ((JsonObject) requests.get(0)).getAsJsonObject("phead");
        JsonObject second = ((JsonObject) requests.get(1)).getAsJsonObject("phead");
        assertEquals(app.getPackageName(), first.get("pn").getAsString());
        // The first request finds nothing stored and sends tc 0; the second sends the stored id.
        assertEquals(0L, first.get("tc").getAsLong());
        assertEquals(requestId, second.get("tc").getAsLong());
        // Neither load reported an error.
        assertTrue(events.isEmpty());
    }

    @Test
    public void noFillAndAnUndecodableBodyReportTheirCodes() {
        List<NativeAd> ads = new ArrayList<>();
        load(9, recorder(ads));
        // A wrong key: the exchange can't read the request and its answer can't be read back.
        configureExchange("not-the-key-16b!");
        load(1, recorder(ads));

        assertTrue(ads.isEmpty());
        assertEquals(List.of("1002 no fill", "1005 body is null"), events);
    }

    /** Loads an ad into a NativeAdLoader whose container is on screen but invisible. */
    private NativeAdLoader loadIntoHiddenContainer() {
        // A set-up activity puts the container in a window; INVISIBLE lets the ad load while
        // showing it stays pending.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setVisibility(View.INVISIBLE);
        activity.setContentView(container);
        NativeAdLoader loader = new NativeAdLoader(activity, container);
        loader.adListener = adListener;
        load(1, loader);
        idle();
        return loader;
    }

    @Test
    public void aNativeAdShowsWhenItsContainerIsVisible_withOneImpression() throws Exception {
        NativeAdLoader loader = loadIntoHiddenContainer();
        // Hidden: nothing has been added yet and the ad is still held.
        assertEquals(0, loader.container.getChildCount());
        assertTrue(loader.hasAd());

        loader.container.setVisibility(View.VISIBLE);
        idle();
        assertTrue(loader.container.getChildAt(0) instanceof NativeAdView);
        // Shown: the view is in the container, the ad is no longer held, and one impression for o1
        // is tracked.
        assertFalse(loader.hasAd());
        await(() -> hits("imp o1") == 1);

        // The extra wait checks that no second impression or callback follows.
        idle();
        Thread.sleep(200);
        assertEquals(List.of("loaded", "impression"), events);
        assertEquals(1, hits("imp o1"));
    }

    @Test
    public void aSecondAdIsShownToo_andAClickOnTheFirstTracksTheFirst() throws Exception {
        NativeAdLoader loader = loadIntoHiddenContainer();
        loader.container.setVisibility(View.VISIBLE);
        idle();
        NativeAdView first = (NativeAdView) loader.container.getChildAt(0);
        // The container is hidden again so that the second ad, o2, is held rather than shown.
        loader.container.setVisibility(View.INVISIBLE);
        load(2, loader);

        // Clicking the first view tracks o1, not the newer o2 that the loader now holds.
        first.performClick();
        await(() -> hits("click o1") == 1);
        assertEquals(0, hits("click o2"));
        loader.container.setVisibility(View.VISIBLE);
        idle();
        // Becoming visible again replaces the first view with one for o2.
        assertTrue(loader.container.getChildAt(0) != first);
        assertFalse(loader.hasAd());
        await(() -> hits("imp o2") == 1);
        assertEquals(List.of("loaded", "impression", "loaded", "clicked", "impression"), events);
    }

    @Test
    public void aPageAnsweringOkIsSearchedForItsTarget_andANullLocationStaysNull() {
        // A 200 page with a meta refresh yields the refresh target; with no body, both a 200 and a
        // 404 yield null.
        String page = "<meta http-equiv=\"refresh\" content=\"0; url=https://ads.test/landing\">";
        assertEquals("https://ads.test/landing", UrlHelper.getInstance().resolveRedirect(200, page, server.url()));
        assertNull(UrlHelper.getInstance().resolveRedirect(200, null, server.url()));
        assertNull(UrlHelper.getInstance().resolveRedirect(404, null, server.url()));
    }

    @Test
    public void aClickIsResolvedThroughRedirectsToTheStoreLink_withClickTracking() throws Exception {
        NativeAdLoader loader = loadIntoHiddenContainer();
        loader.container.setVisibility(View.VISIBLE);
        idle();
        // The loader's context is the activity built in loadIntoHiddenContainer, on which the
        // store intent is started.
        Activity activity = (Activity) loader.context;

        ((NativeAdView) loader.container.getChildAt(0)).actionView.performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.puzzle", intent.getDataString());
        // The relative redirect (to .../hop) and the absolute one (to .../store) were followed.
        assertEquals(1, server.calls("/ads/click/o1/hop").size());
        assertEquals(1, server.calls("/ads/click/o1/store").size());
        await(() -> hits("click o1") == 1);
        assertEquals("clicked", events.get(events.size() - 1));
    }

    @Test
    public void theAdvertisingIdFallsBackWhenPlayServicesCannotBeReached() throws Exception {
        // A store package is installed and the advertising-id service action can't be bound, so
        // the lookup fails; agent is reset to null so that await waits for this init's result.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        UserAgentProvider.INSTANCE.agent = null;

        UserAgentProvider.INSTANCE.init(app);
        await(() -> UserAgentProvider.INSTANCE.agent != null);

        // The field falls back to unknown, while getAgent returns an empty string for it.
        assertEquals("unknown", UserAgentProvider.INSTANCE.agent);
        assertEquals("", UserAgentProvider.INSTANCE.getAgent());
    }
}
