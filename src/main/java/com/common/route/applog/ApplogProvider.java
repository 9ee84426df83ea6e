package com.common.route.applog;

import android.content.Context;

/**
 * Route contract of the app-log (attribution events) module (AppLogFacade).
 */
public interface ApplogProvider {

    void eventPayPurchase(String productId, String orderId, String currency, int quantity, String receiptId, boolean isVipChanged, float usd);

    void onEventNextDayStart(Context context);

    void onEventOnLineTimeNum(int onLineTime);
}
