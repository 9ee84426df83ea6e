package com.common.route.privacy;

/**
 * Result of the launcher and in-app consent dialogs: the ads state, the GDPR state code and a message (may be null).
 */
public interface NewGDPRDelegate {

    void onComplete(int adsState, int gdprState, String msg);
}
