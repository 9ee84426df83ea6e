package com.net.api;

/**
 * A native ad failure: 1001 network or parse, 1002 no fill, 1005 no body, 1010 no creative.
 */
public final class NetAdError {
    /**
     * One of the codes listed above; message gives details.
     */
    public final int code;
    public final String message;

    public NetAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
