package ads.redirect;

/**
 * Hears a NetVideoPlayer's playback progress.
 */
public interface PlayerEventListener {
    /**
     * Position and duration are whole seconds; VideoProgressListener forwards each call to the
     * video screen.
     */
    void onProgress(int percent, int positionSec, int durationSec);
}
