/*
 * show passes the ad ids and URLs to the screen as Intent extras and the listener through a static
 * field, which onCreate claims. onCreate wires the views, attaches a VideoProgressListener to the
 * player and starts playback. Progress, completion and errors arrive through the public methods,
 * which update the countdown, the close button and the listener. A main-thread handler holds the
 * buffering timeout and is cleared on completion, error and destroy, while pause, resume and
 * release follow the activity lifecycle.
 */
package com.net.ad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.common.utils.LogUtils;
import com.common.gdpr.R;
import com.net.ad.widget.video.NetVideoPlayer;

import ads.redirect.VideoAdListener;
import ads.redirect.VideoPlayerController;
import ads.redirect.VideoProgressListener;

/**
 * The full-screen video ad: plays the ad's video, counts down its remaining seconds, shows the
 * close button at the end or on an error, and reports to the ad's VideoAdListener.
 */
public class NetVideoActivity extends Activity {
    private static final String TAG = "COM-NetVideo";
    /**
     * Extra keys written by show and read back in onCreate.
     */
    public static final String EXTRA_AD_ID = "ad_id";
    public static final String EXTRA_WATER_ID = "water_id";
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_COVER_URL = "cover_url";
    /** How long buffering may last before playback counts as failed. */
    static final long LOADING_TIMEOUT_MS = 10000;

    /** Video ad screens created and not yet destroyed. */
    public static int activeCount;
    /** The listener of the screen being started; the new screen takes it over. */
    private static VideoAdListener pendingListener;

    /**
     * Claimed from pendingListener in onCreate and may be null, so every callback checks it first.
     */
    public VideoAdListener adListener;
    public View playerView;
    public View placeholderView;
    public boolean playStarted;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread alongside the other
     * callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    private View loadingView;
    private View closeView;
    private TextView countdownView;
    private String adId;
    private int waterId;
    /** Quarters of the video reported so far (0 to 3). */
    private int quarters;

    /** Opens the video ad screen for the ad's video (and cover image), reporting to listener. */
    public static void show(Context context, String adId, int waterId, String videoUrl, String coverUrl, VideoAdListener listener) {
        // A listener cannot travel in an Intent, so it waits in the static field for the next
        // onCreate to claim it.
        pendingListener = listener;
        Intent intent = new Intent(context, NetVideoActivity.class)
                .putExtra(EXTRA_AD_ID, adId)
                .putExtra(EXTRA_WATER_ID, waterId)
                .putExtra(EXTRA_VIDEO_URL, videoUrl)
                .putExtra(EXTRA_COVER_URL, coverUrl);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Incremented here and decremented in onDestroy.
        activeCount++;
        adListener = pendingListener;
        // Cleared so a later screen does not pick up the same listener.
        pendingListener = null;
        setContentView(R.layout.net_video_activity);
        playerView = findViewById(R.id.net_video_player);
        placeholderView = findViewById(R.id.net_video_placeholder);
        loadingView = findViewById(R.id.net_video_loading);
        closeView = findViewById(R.id.net_video_close);
        countdownView = findViewById(R.id.net_video_countdown);
        // Finishing leads to onDestroy, which reports the close to the listener.
        closeView.setOnClickListener(v -> finish());

        Intent intent = getIntent();
        adId = intent.getStringExtra(EXTRA_AD_ID);
        // Defaults to 0 when the extra is missing.
        waterId = intent.getIntExtra(EXTRA_WATER_ID, 0);
        NetVideoPlayer player = (NetVideoPlayer) playerView;
        player.eventListener = new VideoProgressListener(this);
        player.setCover(intent.getStringExtra(EXTRA_COVER_URL));
        // Starts in the playing state, with the countdown shown and the close button hidden.
        updateControls(this, false);
        player.play(intent.getStringExtra(EXTRA_VIDEO_URL));
        if (adListener != null) {
            // Reported once playback has been requested.
            adListener.onVideoAdPlayShow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NetVideoPlayer) playerView).resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((NetVideoPlayer) playerView).pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeCount--;
        // Drops a pending buffering timeout so it cannot fire after the screen is gone; the player
        // is released before the listener hears of the close.
        handler.removeCallbacksAndMessages(null);
        ((NetVideoPlayer) playerView).release();
        if (adListener != null) {
            adListener.onVideoAdClosed();
        }
    }

    /** While playing the countdown shows; when done (ended or failed) the close button does. */
    public static void updateControls(NetVideoActivity activity, boolean done) {
        activity.closeView.setVisibility(done ? View.VISIBLE : View.GONE);
        activity.countdownView.setVisibility(done ? View.GONE : View.VISIBLE);
    }

    public static void setLoading(NetVideoActivity activity, boolean loading) {
        activity.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Buffering that lasts too long fails the playback. */
    public void startLoadingTimeout() {
        // Clearing first leaves at most one timeout pending, so each new buffering start restarts
        // the 10-second window.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> VideoPlayerController.getInstance().reportError("buffering timeout"), LOADING_TIMEOUT_MS);
    }

    public void onProgress(int percent, int positionSec, int durationSec) {
        // Remaining seconds never go below zero: a duration of 30 and a position of 12 show 18,
        // and a position of 31 shows 0.
        countdownView.setText(String.valueOf(Math.max(durationSec - positionSec, 0)));
        // The countdown updates even without a listener.
        if (adListener == null) {
            return;
        }
        adListener.onVideoAdPlayProgress(percent);
        // The loop catches up on skipped quarters. With quarters at 0 and percent jumping to 60,
        // it fires the one-quarter and midpoint callbacks in order and leaves quarters at 2. Since
        // quarters only grows and stops at 3, each callback fires at most once.
        while (quarters < 3 && percent >= (quarters + 1) * 25) {
            quarters++;
            if (quarters == 1) {
                adListener.onVideoAdPlayOneQuarter();
            } else if (quarters == 2) {
                adListener.onVideoAdPlayMiddlePoint();
            } else {
                adListener.onVideoAdPlayThreeQuarter();
            }
        }
    }

    public void onPlayCompleted() {
        // Cancels the buffering timeout so a finished video is not reported as failed.
        handler.removeCallbacksAndMessages(null);
        setLoading(this, false);
        updateControls(this, true);
    }

    public void onPlayError(String message) {
        LogUtils.log(TAG, message);
        handler.removeCallbacksAndMessages(null);
        setLoading(this, false);
        // The close button is shown so the user can leave after a failure; the ids passed to the
        // listener come from the Intent.
        updateControls(this, true);
        if (adListener != null) {
            adListener.onVideoAdPlayFailed(waterId, adId);
        }
    }
}
