package com.common.common;

/**
 * Names of distribution channels that the SDK treats specially.
 */
public class Channel {

    /**
     * The value is lower case, so a case-sensitive comparison needs the channel name in lower case
     * too.
     */
    public static final String OPPO = "oppo";

    private Channel() {
    }
}
