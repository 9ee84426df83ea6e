/*
 * Robolectric tests that drive the ad SDK's media views against a StubServer started in setUp and
 * stopped in tearDown. They cover ImageLoader with its memory and disk caches, BrowserWebView
 * reporting page events to a ReportCallback host, BannerAdView and AspectRatioTextureView
 * measuring, and NetVideoActivity with NetVideoPlayer reporting playback through a
 * VideoAdListener. Callbacks append labels to the shared events list, and most tests compare that
 * list with an expected order. The main looper is advanced by hand with idle or idleFor, so work
 * done on other threads is polled with await. server.calls(path) counts the network fetches behind
 * each result.
 */
package ads.redirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.gdpr.R;
import com.net.ad.activity.NetVideoActivity;
import com.net.ad.widget.video.NetVideoPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubserver.MediaEndpoints;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdMediaTest {
    /**
     * Fresh for each test; url() is its base address and calls(path) lists the requests that
     * reached a path, which is how the tests count downloads.
     */
    private StubServer server;
    private Application app;
    /**
     * Collects callback labels in arrival order; JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        MediaEndpoints.attachPlayer();
        // as on a device, no bitmap comes from a missing file or data that isn't an image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition up to 100 times with 50 ms sleeps, about 5 s in all, and idles the main
     * looper each round so posted callbacks can run; the final assertTrue turns a timeout into a
     * failure instead of a hang.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** ImageLoader upgrades "http://" to https; the stand-in speaks HTTP, so the scheme is in capitals. */
    private String media(String path) {
        return server.url().replace("http://", "HTTP://") + path;
    }

    /**
     * Each call builds a new ImageView and a new loader for the same URL, so repeated calls show
     * what the shared caches serve; it returns only once a drawable has been set.
     */
    private ImageView load(String url) throws InterruptedException {
        ImageView view = new ImageView(app);
        new ImageLoader(app, url, true).bindView(view);
        await(() -> view.getDrawable() != null);
        return view;
    }

    @Test
    public void imageIsDownloadedOnce_thenServedFromMemoryAndDisk() throws Exception {
        // The query is part of the URL, but not of the path that server.calls counts further down.
        String url = media("/media/image/4x3.png?v=1");
        // This loader never runs; it is only read for the url and cacheFile, which every loader of
        // the same URL computes alike.
        ImageLoader probe = new ImageLoader(app, url, true);
        assertEquals(4, ((BitmapDrawable) load(url).getDrawable()).getBitmap().getWidth());
        // The memory cache is keyed by the decimal string of the URL's hash code.
        assertNotNull(ImageCache.instance.get(String.valueOf(probe.url.hashCode())));
        // the extension comes from the file name, not the query or the host
        assertEquals(probe.url.hashCode() + ".png", probe.cacheFile.getName());
        assertTrue(probe.cacheFile.length() > 0);

        // The second load can come from memory; after evictAll the third has to come from the disk
        // file, and the single request counted below shows that neither went back to the network.
        load(url);
        ImageCache.instance.evictAll();
        assertEquals(4, ((BitmapDrawable) load(url).getDrawable()).getBitmap().getWidth());
        assertEquals(1, server.calls("/media/image/4x3.png").size());
    }

    @Test
    public void withoutAView_theCallbackRunsOnce_alsoForNoUrl() throws Exception {
        // Slot 0 counts completions of the loader with a URL, slot 1 those of the loader with
        // none.
        int[] completions = new int[2];
        ImageLoader loader = new ImageLoader(app, media("/media/image/2x2.png"), true);
        loader.callback = () -> completions[0]++;
        // This loader runs on the AsyncExecutor, while the null-URL one runs directly on the test
        // thread.
        AsyncExecutor.execute(loader);
        ImageLoader empty = new ImageLoader(app, null, true);
        empty.callback = () -> completions[1]++;
        empty.run();

        await(() -> completions[0] > 0);
        // The extra wait gives a second callback time to arrive, so [1, 1] shows that each loader
        // completed exactly once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 1]", Arrays.toString(completions));
        assertEquals(1, server.calls("/media/image/2x2.png").size());
    }

    /**
     * Maps each ReportCallback method to a fixed label: onRetry to retry, onStart to progress,
     * onCancel to title and onEnd to loaded, while send and onResponse carry their argument.
     */
    private final ReportCallback host = new ReportCallback() {
        public void onRetry() { events.add("retry"); }
        public void send(String error) { events.add("error " + error); }
        public void onResponse(String url) { events.add("navigate " + url); }
        public void onStart() { events.add("progress"); }
        public void onCancel() { events.add("title"); }
        public void onEnd() { events.add("loaded"); }
    };

    @Test
    public void browserTellsItsHostOfAPageLoadAndHandsOverNavigation() {
        BrowserWebView web = new BrowserWebView(app);
        web.setWebViewHost(host);
        String url = server.url() + "/landing.html";
        web.loadUrl(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The clients are called by hand in page order; the expected list shows that the null
        // title adds nothing and that two onPageFinished calls give only one loaded.
        client.onPageStarted(web, url, null);
        chrome.onProgressChanged(web, 60);
        chrome.onReceivedTitle(web, null);
        chrome.onReceivedTitle(web, "Summer sale");
        client.onPageFinished(web, url);
        client.onPageFinished(web, url);
        // A market: link is taken over from the WebView and handed to the host as a navigate
        // event.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game"));
        // a download that no installed app can open leaves the page as it is
        shadowOf(app).checkActivities(true);
        // The expected list shows that this download added no event.
        web.onDownloadStart(server.url() + "/file.xyz", null, null, "application/x-xyz", 10);

        assertEquals(Arrays.asList("retry", "progress", "title", "loaded",
                "navigate market://details?id=com.example.game"), events);
    }

    @Test
    public void browserReportsPageErrors() {
        BrowserWebView web = new BrowserWebView(app);
        web.setWebViewHost(host);
        WebViewClient client = shadowOf(web).getWebViewClient();
        web.loadUrl("https://ads.test/gone");
        client.onPageStarted(web, "https://ads.test/gone", null);
        // A title with error text is enough to mark the page failed, so onPageFinished sends an
        // error in place of loaded, and the later onReceivedError sends its description as a
        // second error.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 Not Found Error");
        client.onPageFinished(web, "https://ads.test/gone");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; only the description string reaches the host.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://ads.test/gone");

        assertTrue(web.hasError);
        assertEquals(Arrays.asList("retry", "title", "error PageFinshed，but mHasError = true",
                "error net::ERR_NAME_NOT_RESOLVED"), events);
    }

    @Test
    public void bannerHeightFollowsItsAdSize() {
        BannerAdView banner = new BannerAdView(app, null, 0);
        View child = new View(app);
        banner.addView(child);
        int width = MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The default banner height is 50 dp converted to pixels, for example 100 px at a density
        // of 2.0.
        int px50 = Math.round(50 * app.getResources().getDisplayMetrics().density);
        // made in code or inflated from XML, a banner starts at the same default size
        for (BannerAdView made : new BannerAdView[]{banner, new BannerAdView(app), new BannerAdView(app, null)}) {
            made.measure(width, height);
            assertEquals(px50, made.getMeasuredHeight());
        }

        // An AdSize height of 250 gives a measured height of 250 for the banner and its child
        // alike.
        banner.setAdSize(new AdSize(300, 250));
        banner.measure(width, height);
        assertEquals(250, banner.getMeasuredHeight());
        assertEquals(250, child.getMeasuredHeight());
    }

    @Test
    public void textureViewSwapsTheParentAxesForARotatedVideo_keepsAnExactHeight_andCrops() {
        FrameLayout parent = new FrameLayout(app);
        AspectRatioTextureView texture = new AspectRatioTextureView(app);
        parent.addView(texture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The fields are set directly, so the 1920x1080 video size is known without a player.
        texture.videoWidth = 1920;
        texture.videoHeight = 1080;
        texture.setVideoImageDisplayType(1);
        // The parent is exactly 1080 wide and 540 tall; the first measure, unrotated, is not
        // checked.
        int width = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(540, MeasureSpec.EXACTLY);
        parent.measure(width, height);

        texture.setRotation(90);
        parent.measure(width, height);
        // turned by 90 degrees it fills the 1080x540 parent along its own axes: 540x1080
        assertEquals(540, texture.getMeasuredWidth());
        assertEquals(1080, texture.getMeasuredHeight());

        // unturned in a parent of exact height only, the width is fitted to that height
        texture.setRotation(0);
        texture.setVideoImageDisplayType(0);
        texture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parent.measure(width, height);
        // Trace: the exact height of 540 times 1920/1080 gives the width of 960.
        assertEquals(960, texture.getMeasuredWidth());
        assertEquals(540, texture.getMeasuredHeight());

        // in a parent taller than the video the crop fills its height and cuts the sides
        texture.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        texture.setVideoImageDisplayType(2);
        // Trace for the crop: the parent is 960 wide and 1080 tall, the height fills 1080, and
        // 1080 times 1920/1080 gives a width of 1920, twice the parent's width.
        int narrow = MeasureSpec.makeMeasureSpec(960, MeasureSpec.EXACTLY);
        parent.measure(narrow, width);
        parent.measure(narrow, width);
        assertEquals(1920, texture.getMeasuredWidth());
        assertEquals(1080, texture.getMeasuredHeight());
    }

    /**
     * Opens a video ad as an app would and returns the activity after 1.6 s of simulated play. The
     * listener is a dynamic proxy that records each call as its method name plus its arguments,
     * leaving out onVideoAdPlayProgress so that the list holds only the milestones.
     */
    private NetVideoActivity playVideo(String path) {
        VideoAdListener listener = (VideoAdListener) Proxy.newProxyInstance(VideoAdListener.class.getClassLoader(),
                new Class<?>[]{VideoAdListener.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("onVideoAdPlayProgress")) {
                        events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    }
                    return null;
                });
        // The Intent that show starts is caught from the shadow application, and setup builds it
        // into a resumed activity.
        NetVideoActivity.show(app, "ad-7", 3, server.url() + path, null, listener);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<NetVideoActivity> controller = Robolectric.buildActivity(NetVideoActivity.class, intent).setup();
        NetVideoPlayer player = (NetVideoPlayer) controller.get().playerView;
        // The surface callback is fired by hand with a 640x360 size, as a device would do once the
        // view is drawn.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Advances the main looper's clock by 1.6 s into the 3 s video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return controller.get();
    }

    @Test
    public void videoPlaysToTheEnd_reportingStartQuartersAndEnd() {
        NetVideoActivity activity = playVideo("/media/video/640x360_3000.mp4");
        // 1.6 s in, the countdown still runs
        assertEquals(NetVideoPlayer.STATE_PLAYING, ((NetVideoPlayer) activity.playerView).currentState);
        assertEquals(Arrays.asList("onVideoAdPlayShow", "onVideoAdPlayStart", "onVideoAdPlayOneQuarter"), events);
        assertEquals("2", ((TextView) activity.findViewById(R.id.net_video_countdown)).getText().toString());
        // Another 2 s takes the clock to 3.6 s, past the end of the 3 s video.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(NetVideoPlayer.STATE_COMPLETED, ((NetVideoPlayer) activity.playerView).currentState);
        assertEquals(Arrays.asList("onVideoAdPlayShow", "onVideoAdPlayStart", "onVideoAdPlayOneQuarter",
                "onVideoAdPlayMiddlePoint", "onVideoAdPlayThreeQuarter", "onVideoAdPlayEnd"), events);
        assertEquals(View.GONE, activity.placeholderView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.net_video_close).getVisibility());
        // One request shows that the video was fetched only once for the whole playback.
        assertEquals(1, server.calls("/media/video/640x360_3000.mp4").size());
    }

    @Test
    public void aVideoPreparedAgainPlaysOnWithoutAnError() {
        NetVideoActivity activity = playVideo("/media/video/640x360_3000.mp4");
        // Prepares the singleton controller again in mid-play; the completed state and the same
        // six events show that this neither fails nor repeats the reports.
        VideoPlayerController.prepare(VideoPlayerController.getInstance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(NetVideoPlayer.STATE_COMPLETED, ((NetVideoPlayer) activity.playerView).currentState);
        assertEquals(Arrays.asList("onVideoAdPlayShow", "onVideoAdPlayStart", "onVideoAdPlayOneQuarter",
                "onVideoAdPlayMiddlePoint", "onVideoAdPlayThreeQuarter", "onVideoAdPlayEnd"), events);
    }

    @Test
    public void theLastProgressOfAVideoCarriesItsDuration() {
        List<String> reports = new ArrayList<>();
        // An anonymous subclass records every progress report as a percent, a position and a
        // duration in seconds.
        NetVideoPlayer player = new NetVideoPlayer(app) {
            @Override
            public void updateProgress(int percent, int positionSec, int durationSec) {
                reports.add(percent + "% " + positionSec + "/" + durationSec);
            }
        };
        // Used without an activity: play is called first and the surface is supplied afterwards.
        player.play(server.url() + "/media/video/640x360_3000.mp4");
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(NetVideoPlayer.STATE_COMPLETED, player.currentState);
        // The last report carries the full 3 s duration at 100%.
        assertEquals("100% 3/3", reports.get(reports.size() - 1));
    }

    @Test
    public void aPlaybackErrorIsReportedAsFailed() {
        NetVideoActivity activity = playVideo("/media/video/missing.mp4");

        assertEquals(NetVideoPlayer.STATE_ERROR, ((NetVideoPlayer) activity.playerView).currentState);
        // The failure carries back the 3 and ad-7 that playVideo passed to show, and no start
        // event comes before it.
        assertEquals(Arrays.asList("onVideoAdPlayShow", "onVideoAdPlayFailed[3, ad-7]"), events);
        assertFalse(activity.playStarted);
        // The close button is shown after a failure too.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.net_video_close).getVisibility());
    }
}
