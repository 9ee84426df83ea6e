/*
 * Empty marker type; VideoPlayerController casts any set callback to VideoPlayerHolder.
 */
package ads.redirect;

public interface PlayerCallback {
}
