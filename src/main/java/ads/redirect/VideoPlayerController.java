/*
 * Drives one shared MediaPlayer that renders ad video into a TextureView and passes player events
 * to the player view and the video activity. Playback begins when surfaceListener receives a
 * texture: it stores the first one and calls prepare, which discards any earlier player, builds a
 * new one with every listener attached, sets dataSource and prepares asynchronously. The listeners
 * read callback, cast it to VideoPlayerHolder, and push state changes to its NetVideoPlayer and,
 * through VideoProgressListener, to the NetVideoActivity. dataSource and callback must be set
 * before the texture arrives. Completion ends in release, which clears player, surface and texture
 * so a later texture starts a fresh cycle.
 */
package ads.redirect;

import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;

import com.net.ad.activity.NetVideoActivity;
import com.net.ad.widget.video.NetVideoPlayer;

public final class VideoPlayerController {
    /**
     * Created lazily by getInstance; volatile so the unlocked null test there sees a fully
     * constructed controller from any thread.
     */
    public static volatile VideoPlayerController instance = null;
    /**
     * Non-null only between prepare and release. The prepared and completion listeners read it
     * through getInstance rather than their mp argument, so they assume this controller is the
     * singleton.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Set by surfaceListener and kept across prepare; release sets it to null, which lets the next
     * available texture start prepare again.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Wraps surfaceTexture for the MediaPlayer; created in prepare and released in release.
     */
    public Surface surface;
    /**
     * When set, every listener casts it to VideoPlayerHolder, so those casts throw for any other
     * implementation. When null, events are ignored, except that completion still releases.
     */
    public PlayerCallback callback;
    public NetVideoPlayer videoPlayer;

    /**
     * Path or URL given to setDataSource in prepare; it must be set before the texture becomes
     * available.
     */
    public String dataSource;
    public final MediaPlayer.OnBufferingUpdateListener bufferingListener = (mp, percent) -> {
    };

    public final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public final boolean onError(MediaPlayer mp, int what, int extra) {
            // Puts the player in STATE_ERROR, stops its progress timer and reports only the what
            // code, e.g. what=1 gives "play error:what=1"; extra is not passed on.
            PlayerCallback playerCallback = VideoPlayerController.this.callback;
            if (playerCallback != null) {
                VideoPlayerHolder videoPlayerHolder = (VideoPlayerHolder) playerCallback;
                NetVideoPlayer.changeState(videoPlayerHolder.player, NetVideoPlayer.STATE_ERROR);
                videoPlayerHolder.player.stopProgressTimer();
                PlayerEventListener playerEventListener = videoPlayerHolder.player.eventListener;
                if (playerEventListener != null) {
                    ((VideoProgressListener) playerEventListener).onPlayError("play error:what=" + what);
                }
            }
            // Returning true marks the error handled, so MediaPlayer does not follow it with a
            // call to the completion listener.
            return true;
        }
    };

    public final MediaPlayer.OnSeekCompleteListener seekListener = mp -> {
    };

    public final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            PlayerCallback playerCallback = VideoPlayerController.this.callback;
            if (playerCallback != null) {
                VideoPlayerHolder videoPlayerHolder = (VideoPlayerHolder) playerCallback;
                try {
                    AspectRatioTextureView aspectRatioTextureView = videoPlayerHolder.player.textureView;
                    // Only a changed size resizes the view: e.g. 1280x720 reported twice stores
                    // the size and requests layout once.
                    if (aspectRatioTextureView != null && (aspectRatioTextureView.videoWidth != width || aspectRatioTextureView.videoHeight != height)) {
                        aspectRatioTextureView.videoWidth = width;
                        aspectRatioTextureView.videoHeight = height;
                        aspectRatioTextureView.requestLayout();
                    }
                } catch (Exception e) {
                    // View errors are swallowed so a failed resize does not propagate into the
                    // MediaPlayer callback.
                    NetAdManager.getInstance().getClass();
                }
            }
        }
    };

    public final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public final void onPrepared(MediaPlayer mp) {
            PlayerCallback playerCallback = VideoPlayerController.this.callback;
            if (playerCallback != null) {
                VideoPlayerHolder videoPlayerHolder = (VideoPlayerHolder) playerCallback;
                // Set before the pause check, so a paused player still records readiness even
                // though start is skipped.
                videoPlayerHolder.player.prepared = true;
                if (videoPlayerHolder.player.paused) {
                    return;
                }
                VideoPlayerController controller = VideoPlayerController.getInstance();
                MediaPlayer player = controller.mediaPlayer;
                if (player != null) {
                    // If start throws, the error goes to reportError and the method returns before
                    // the move to STATE_PLAYING.
                    try {
                        player.start();
                    } catch (Exception e) {
                        NetAdManager.getInstance().getClass();
                        controller.reportError(e.getMessage());
                        return;
                    }
                }
                NetVideoPlayer.changeState(videoPlayerHolder.player, NetVideoPlayer.STATE_PLAYING);
                PlayerEventListener playerEventListener = videoPlayerHolder.player.eventListener;
                if (playerEventListener != null) {
                    // Only reached after a successful start, or when there is no player; the
                    // activity's controls are updated with false.
                    NetVideoActivity.updateControls(((VideoProgressListener) playerEventListener).activity, false);
                }
            }
        }
    };
    public final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        public final boolean onInfo(MediaPlayer mp, int what, int extra) {
            PlayerCallback playerCallback = VideoPlayerController.this.callback;
            if (playerCallback != null) {
                VideoPlayerHolder videoPlayerHolder = (VideoPlayerHolder) playerCallback;
                // Rendering start: the first drawn frame hides the loading and cover views when
                // their flags allow, and moves a PREPARING or BUFFERING player to PLAYING; other
                // states are kept.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    NetVideoPlayer netVideoPlayer = videoPlayerHolder.player;
                    if (netVideoPlayer.hideLoadingOnStart) {
                        netVideoPlayer.loadingView.setVisibility(View.GONE);
                    }
                    if (netVideoPlayer.hideCoverOnStart) {
                        netVideoPlayer.coverView.setVisibility(View.GONE);
                    }
                    if (videoPlayerHolder.player.currentState == NetVideoPlayer.STATE_PREPARING || videoPlayerHolder.player.currentState == NetVideoPlayer.STATE_BUFFERING) {
                        NetVideoPlayer.changeState(videoPlayerHolder.player, NetVideoPlayer.STATE_PLAYING);
                    }
                    PlayerEventListener playerEventListener = videoPlayerHolder.player.eventListener;
                    if (playerEventListener != null) {
                        VideoProgressListener videoProgressListener = (VideoProgressListener) playerEventListener;
                        try {
                            // Swaps the placeholder for the player view, drops every pending
                            // callback and message on the activity handler, and hides loading; a
                            // failure here is swallowed so the start notice below still runs.
                            videoProgressListener.activity.placeholderView.setVisibility(View.GONE);
                            videoProgressListener.activity.playerView.setVisibility(View.VISIBLE);
                            videoProgressListener.activity.handler.removeCallbacksAndMessages(null);
                            NetVideoActivity.setLoading(videoProgressListener.activity, false);
                        } catch (Exception e) {
                            NetAdManager.getInstance().getClass();
                        }
                        NetVideoActivity netVideoActivity = videoProgressListener.activity;
                        // playStarted makes onVideoAdPlayStart fire once per activity even if
                        // rendering start is reported again.
                        if (!netVideoActivity.playStarted) {
                            netVideoActivity.playStarted = true;
                            VideoAdListener videoAdListener = netVideoActivity.adListener;
                            if (videoAdListener != null) {
                                videoAdListener.onVideoAdPlayStart();
                            }
                        }
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // Buffering start: the check avoids a repeated change to STATE_BUFFERING; the
                    // activity then starts its loading timeout and shows its loading view.
                    if (videoPlayerHolder.player.currentState != NetVideoPlayer.STATE_BUFFERING) {
                        NetVideoPlayer.changeState(videoPlayerHolder.player, NetVideoPlayer.STATE_BUFFERING);
                    }
                    PlayerEventListener playerEventListener = videoPlayerHolder.player.eventListener;
                    if (playerEventListener != null) {
                        VideoProgressListener videoProgressListener = (VideoProgressListener) playerEventListener;
                        videoProgressListener.activity.startLoadingTimeout();
                        NetVideoActivity.setLoading(videoProgressListener.activity, true);
                    }
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    // Buffering end only clears handler work and hides loading; the player state
                    // is left as it is.
                    PlayerEventListener playerEventListener = videoPlayerHolder.player.eventListener;
                    if (playerEventListener != null) {
                        VideoProgressListener videoProgressListener = (VideoProgressListener) playerEventListener;
                        try {
                            videoProgressListener.activity.handler.removeCallbacksAndMessages(null);
                            NetVideoActivity.setLoading(videoProgressListener.activity, false);
                        } catch (Exception e) {
                            NetAdManager.getInstance().getClass();
                        }
                    }
                }
            }
            // Returning false tells MediaPlayer the info was not consumed, for every code.
            return false;
        }
    };

    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public final void onCompletion(MediaPlayer mp) {
            // Release runs last: it clears mediaPlayer, which the duration lookup below still reads.
            PlayerCallback playerCallback = VideoPlayerController.this.callback;
            if (playerCallback != null) {
                VideoPlayerHolder videoPlayerHolder = (VideoPlayerHolder) playerCallback;
                Runtime.getRuntime().gc();
                NetVideoPlayer.changeState(videoPlayerHolder.player, NetVideoPlayer.STATE_COMPLETED);
                videoPlayerHolder.player.onCompleted();
                NetVideoPlayer netVideoPlayer = videoPlayerHolder.player;
                // Tops progress up to 100 when it stopped short: a 15500 ms duration gives 15
                // seconds by integer division, passed as both the second and third arguments. With
                // no player, or a failing getDuration, both are 0.
                if (netVideoPlayer.progress != 100) {
                    MediaPlayer player = VideoPlayerController.getInstance().mediaPlayer;
                    int duration = 0;
                    if (player != null) {
                        try {
                            duration = player.getDuration();
                        } catch (Exception e) {
                        }
                    }
                    int durationSec = duration / 1000;
                    netVideoPlayer.updateProgress(100, durationSec, durationSec);
                }
                // The timer is stopped after the final progress update so it cannot overwrite the
                // 100 value.
                videoPlayerHolder.player.stopProgressTimer();
                PlayerEventListener playerEventListener = videoPlayerHolder.player.eventListener;
                if (playerEventListener != null) {
                    VideoProgressListener videoProgressListener = (VideoProgressListener) playerEventListener;
                    // The activity hears about completion before the ad listener gets
                    // onVideoAdPlayEnd.
                    videoProgressListener.activity.onPlayCompleted();
                    VideoAdListener videoAdListener = videoProgressListener.activity.adListener;
                    if (videoAdListener != null) {
                        videoAdListener.onVideoAdPlayEnd();
                    }
                }
            }
            // Runs even when callback is null, so the player is freed after every completion.
            VideoPlayerController.this.release();
        }
    };

    public final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public final void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width,
                                                      int height) {
        }

        @Override
        public final boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
            // Returning true lets the view release the texture itself.
            return true;
        }

        @Override
        public final void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
        }

        public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            VideoPlayerController videoPlayerController = VideoPlayerController.this;
            // Only the first texture is taken; while one is held, later ones are ignored, so
            // prepare runs once per held texture.
            if (videoPlayerController.surfaceTexture == null) {
                videoPlayerController.surfaceTexture = surfaceTexture;
                prepare(VideoPlayerController.this);
            }
        }
    };

    /**
     * Builds a player for the controller's current texture and dataSource; prepareAsync returns at
     * once, and preparedListener starts playback when the source is ready.
     */
    public static void prepare(VideoPlayerController videoPlayerController) {
        videoPlayerController.getClass();
        try {
            // Frees any previous player first; release clears surfaceTexture, so the texture is kept
            // for the Surface below.
            SurfaceTexture surfaceTexture = videoPlayerController.surfaceTexture;
            videoPlayerController.release();
            videoPlayerController.surfaceTexture = surfaceTexture;
            videoPlayerController.mediaPlayer = new MediaPlayer();
            // AudioAttributes exist from Lollipop; older releases use the stream type instead,
            // both selecting media playback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoPlayerController.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build());
            } else {
                videoPlayerController.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // No looping, so each playback ends in the completion listener, which releases the
            // player.
            videoPlayerController.mediaPlayer.setLooping(false);
            videoPlayerController.mediaPlayer.setScreenOnWhilePlaying(true);
            // Every listener is attached before setDataSource and prepareAsync, so callbacks from
            // preparation reach this controller.
            videoPlayerController.mediaPlayer.setOnPreparedListener(videoPlayerController.preparedListener);
            videoPlayerController.mediaPlayer.setOnCompletionListener(videoPlayerController.completionListener);
            videoPlayerController.mediaPlayer.setOnBufferingUpdateListener(videoPlayerController.bufferingListener);
            videoPlayerController.mediaPlayer.setOnSeekCompleteListener(videoPlayerController.seekListener);
            videoPlayerController.mediaPlayer.setOnErrorListener(videoPlayerController.errorListener);
            videoPlayerController.mediaPlayer.setOnInfoListener(videoPlayerController.infoListener);
            videoPlayerController.mediaPlayer.setOnVideoSizeChangedListener(videoPlayerController.videoSizeListener);
            videoPlayerController.mediaPlayer.setDataSource(videoPlayerController.dataSource);
            videoPlayerController.mediaPlayer.prepareAsync();
            videoPlayerController.surface = new Surface(videoPlayerController.surfaceTexture);
            videoPlayerController.mediaPlayer.setSurface(videoPlayerController.surface);
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
            videoPlayerController.reportError(e.getMessage());
        }
    }

    /**
     * Does nothing without a player. Otherwise it detaches the Surface, releases player and
     * Surface, then clears all three fields even if a release call throws. The SurfaceTexture
     * itself is not released here, since onSurfaceTextureDestroyed returns true and the view frees
     * it.
     */
    public final void release() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(null);
                this.mediaPlayer.release();
                if (this.surface != null) {
                    this.surface.release();
                }
            } catch (Exception e) {
                NetAdManager.getInstance().getClass();
            }
            this.surface = null;
            this.surfaceTexture = null;
            this.mediaPlayer = null;
        }
    }

    /**
     * Same handling as errorListener, for failures caught in prepare or in preparedListener's
     * start; a null message gives "media play error:null".
     */
    public final void reportError(String message) {
        PlayerCallback playerCallback = callback;
        if (playerCallback != null) {
            VideoPlayerHolder videoPlayerHolder = (VideoPlayerHolder) playerCallback;
            NetVideoPlayer.changeState(videoPlayerHolder.player, NetVideoPlayer.STATE_ERROR);
            videoPlayerHolder.player.stopProgressTimer();
            PlayerEventListener playerEventListener = videoPlayerHolder.player.eventListener;
            if (playerEventListener != null) {
                ((VideoProgressListener) playerEventListener).onPlayError("media play error:" + message);
            }
        }
    }

    /**
     * Returns false when there is no player or setVolume throws; e.g. (0f, 0f) mutes the current
     * player.
     */
    public final boolean setVolume(float left, float right) {
        if (this.mediaPlayer == null) {
            return false;
        }
        try {
            this.mediaPlayer.setVolume(left, right);
            return true;
        } catch (Exception e) {
            NetAdManager.getInstance().getClass();
            return false;
        }
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner one stops two threads from both constructing it.
     */
    public static VideoPlayerController getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerController.class) {
                if (instance == null) {
                    instance = new VideoPlayerController();
                }
            }
        }
        return instance;
    }
}
