/*
 * A FrameLayout that stacks three children in add order: the centred texture at the bottom, the
 * full-size centre-cropped cover above it, and a spinner on top that starts hidden. play() resets
 * the shared VideoPlayerController, points it at this view and the URL, marks the view preparing,
 * and hands the texture the controller's surface listener last. changeState shows or hides the
 * spinner and starts a once-per-second progress poll on the main looper. pause, resume and release
 * act on the controller's single MediaPlayer. release detaches the controller only while this view
 * still owns it.
 */
package com.net.ad.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import ads.redirect.AspectRatioTextureView;
import ads.redirect.ImageLoader;
import ads.redirect.PlayerEventListener;
import ads.redirect.VideoPlayerController;
import ads.redirect.VideoPlayerHolder;

/**
 * The video ad's player view: the texture that VideoPlayerController plays into, a cover image
 * until the first frame (and again at the end) and a loading spinner while preparing.
 */
public class NetVideoPlayer extends FrameLayout {
    /**
     * These codes are stored in currentState; changeState reacts only to 1, 2, 5 and 6, so
     * STATE_BUFFERING is merely recorded.
     */
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_ERROR = 6;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    public final AspectRatioTextureView textureView;
    public final ImageView coverView;
    public final View loadingView;
    public boolean hideLoadingOnStart = true;
    public boolean hideCoverOnStart = true;
    public PlayerEventListener eventListener;
    /**
     * This holds the last code given to changeState; pause and resume leave the MediaPlayer alone
     * while it is STATE_ERROR.
     */
    public int currentState;
    /**
     * play() clears this, and resume() starts playback only once it is true again.
     */
    public boolean prepared;
    /**
     * The flag is set or cleared even when no MediaPlayer exists yet.
     */
    public boolean paused;
    /** Last reported progress in percent. */
    public int progress;

    /**
     * The handler is bound to the main looper, so the progress task reads the MediaPlayer and
     * calls the listener on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The task reposts itself every second until removeCallbacks drops it. Example: at 45500 ms of
     * 120000 ms it reports 45500*100/120000 = 37 percent (integer division), 45 s and 120 s.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mediaPlayer = VideoPlayerController.getInstance().mediaPlayer;
            if (mediaPlayer != null) {
                int duration = mediaPlayer.getDuration();
                int position = mediaPlayer.getCurrentPosition();
                // A duration that is not positive, such as while it is still unknown, skips the
                // report and avoids dividing by zero.
                if (duration > 0) {
                    updateProgress(position * 100 / duration, position / 1000, duration / 1000);
                }
            }
            // The task reposts even when nothing was reported, so polling keeps going until the
            // timer is stopped.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public NetVideoPlayer(Context context) {
        this(context, null);
    }

    public NetVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new AspectRatioTextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(context);
        // The spinner stays hidden until changeState(STATE_PREPARING).
        loadingView.setVisibility(GONE);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the cover image from its URL (nothing when empty). */
    public void setCover(String url) {
        new ImageLoader(getContext(), url, true).bindView(coverView);
    }

    /** Plays the video at the URL once the texture's surface is available. */
    public void play(String url) {
        VideoPlayerController controller = VideoPlayerController.getInstance();
        // The previous session is released before the singleton is reused, since only one
        // MediaPlayer is shared by every view.
        controller.release();
        controller.dataSource = url;
        controller.callback = new VideoPlayerHolder(this);
        // release() compares against this owner field, so only the view that played last may tear
        // the session down.
        controller.videoPlayer = this;
        // Clearing prepared keeps resume() from starting the new source before it is prepared.
        prepared = false;
        changeState(this, STATE_PREPARING);
        // The listener is set last, after the controller already holds the new source, callback
        // and owner.
        textureView.setSurfaceTextureListener(controller.surfaceListener);
    }

    public void pause() {
        paused = true;
        MediaPlayer mediaPlayer = VideoPlayerController.getInstance().mediaPlayer;
        // Only a player that is actually playing is paused, and the timer is stopped only then;
        // paused is recorded in every case.
        if (mediaPlayer != null && currentState != STATE_ERROR && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            stopProgressTimer();
        }
    }

    /** Starts (again) what pause held, also a video that got prepared while paused. */
    public void resume() {
        paused = false;
        MediaPlayer mediaPlayer = VideoPlayerController.getInstance().mediaPlayer;
        // resume also starts a video that became prepared while the view was paused, because it
        // only checks that the player is prepared and not playing.
        if (prepared && mediaPlayer != null && currentState != STATE_ERROR && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            changeState(this, STATE_PLAYING);
        }
    }

    /** Stops playback and detaches this view from the controller. */
    public void release() {
        stopProgressTimer();
        VideoPlayerController controller = VideoPlayerController.getInstance();
        // Another view may have taken the singleton with play(); skipping the reset then keeps its
        // video running.
        if (controller.videoPlayer == this) {
            controller.release();
            controller.callback = null;
            controller.videoPlayer = null;
        }
    }

    public static void changeState(NetVideoPlayer player, int state) {
        player.currentState = state;
        if (state == STATE_PREPARING) {
            player.loadingView.setVisibility(VISIBLE);
        } else if (state == STATE_PLAYING) {
            // The task is removed before it is posted, so repeated STATE_PLAYING calls never queue
            // two copies of the poll.
            player.handler.removeCallbacks(player.progressTask);
            player.handler.post(player.progressTask);
        } else if (state == STATE_COMPLETED || state == STATE_ERROR) {
            // Only the spinner is hidden here; the progress timer is stopped by pause() or
            // release().
            player.loadingView.setVisibility(GONE);
        }
    }

    /** At the end the cover comes back over the last frame. */
    public void onCompleted() {
        coverView.setVisibility(VISIBLE);
    }

    public void updateProgress(int percent, int positionSec, int durationSec) {
        // The last percent is kept even when no listener is set.
        progress = percent;
        if (eventListener != null) {
            eventListener.onProgress(percent, positionSec, durationSec);
        }
    }

    public void stopProgressTimer() {
        handler.removeCallbacks(progressTask);
    }
}
