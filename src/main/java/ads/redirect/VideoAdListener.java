package ads.redirect;

// 广告视频监听.
public interface VideoAdListener {
  /** Called when a video ad has been loaded. */
  void onVideoAdLoaded(String adId);

  /** Called when an ad load failed with the given error. */
  void onVideoAdLoaderError(int errorCode, String errorMsg);

  /** Called when the video could not be played. */
  void onVideoAdPlayFailed(int waterId, String adId);

  /**
   * Called when a user clicks on a video ad.
   */
  void onVideoAdPlayClicked();
  /** Called when the video has started playback. */
  void onVideoAdPlayStart();

  /** Called when the video has stopped. */
  void onVideoAdPlayStop();

  /**
   * Called when the video has played to its end.
   */
  void onVideoAdPlayEnd();

  /** Called when the video reaches 1/4. */
  void onVideoAdPlayOneQuarter();

  /** Called when the video reaches 2/4. */
  void onVideoAdPlayMiddlePoint();

  /** Called when the video reaches 3/4. */
  void onVideoAdPlayThreeQuarter();

  /**
   * Called when the video ad is shown.
   */
  void onVideoAdPlayShow();

  /**
   * Called when the user closes the video ad.
   */
  void onVideoAdClosed();

  /**
   * Reports a playback offset; the unit is set by the caller.
   */
  void onVideoAdPlayOffset(int offset);

  /**
   * Reports playback progress; the unit is set by the caller.
   */
  void onVideoAdPlayProgress(int progress);
}
