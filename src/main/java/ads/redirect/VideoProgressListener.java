package ads.redirect;

import com.net.ad.activity.NetVideoActivity;

/**
 * Hands a NetVideoPlayer's progress and errors to the video ad screen that shows it.
 */
public final class VideoProgressListener implements PlayerEventListener {
    public final NetVideoActivity activity;

    public VideoProgressListener(NetVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent, int positionSec, int durationSec) {
        activity.onProgress(percent, positionSec, durationSec);
    }

    /**
     * This method is not part of PlayerEventListener, so callers need this type to report errors.
     */
    public void onPlayError(String message) {
        activity.onPlayError(message);
    }
}
