package com.common.common.utils;

/**
 * Unchecked error raised by the SDK's utilities, for example when a device cannot be identified.
 */
public class AppRuntimeException extends RuntimeException {

    /**
     * Carries only a message, never a cause.
     */
    public AppRuntimeException(String message) {
        super(message);
    }
}
