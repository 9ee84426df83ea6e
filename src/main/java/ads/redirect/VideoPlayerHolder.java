package ads.redirect;

import com.net.ad.widget.video.NetVideoPlayer;

/**
 * The controller's callback: the player view that its MediaPlayer's events go to.
 */
public final class VideoPlayerHolder implements PlayerCallback {
    public final NetVideoPlayer player;

    /**
     * One holder per player view; the reference is final.
     */
    public VideoPlayerHolder(NetVideoPlayer player) {
        this.player = player;
    }
}
