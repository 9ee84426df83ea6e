/*
 * Declares the billing operations a pay channel performs over a BillingClient. GooglePayV4 and
 * GooglePayV6 implement it, and they differ in the billing API they call. productObject is an
 * Object so that each one can cast it to its own product type.
 */
package app.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.List;

public interface  PayChannel {

    void launchPurchase (BillingClient billingClient, Activity context, String productId, Object productObject,  String obfuscatedProfileId);
    void querySkuDetails(BillingClient billingClient, String productTye, List<String> productList,   PayManager.ProductDetailsCallback productDetailsCallback);
    void queryPurchases2(BillingClient billingClient, PayManager.PurchaseQueryCallback purchaseQueryCallback);

}
