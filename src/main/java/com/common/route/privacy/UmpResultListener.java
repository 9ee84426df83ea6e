package com.common.route.privacy;

/**
 * Listener for the result of the UMP consent flow, handed on to UmpHelper through
 * GDPRProvider.setUmpResultListener.
 */
public interface UmpResultListener {
}
