package com.common.route.privacy;

/**
 * Result of the EEA lookup: 0 failed, 1 not in the EU, 2 in the EU, with a message.
 */
public interface GDPRDelegate {

    void onComplete(int code, String message);
}
