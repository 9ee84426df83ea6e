/*
 * Callback with no-argument success and failure signals for a payment.
 */
package com.common.common;

public interface PayCallback {
    void onSuccess();
    void onFailure();
}
