package com.net.api;

/**
 * The app's listener for a native ad.
 */
public interface NetNativeAdListener {
    void onAdLoaded(String adId);

    /**
     * Gets the failure's code and message when loading fails.
     */
    void onError(NetAdError error);

    void adImpression();

    void adClicked();
}
