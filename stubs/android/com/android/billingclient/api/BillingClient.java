// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (library not served here).
// It answers unpaid: launchBillingFlow is refused (BILLING_UNAVAILABLE) unless a test has called
// setLaunchResponseCode; product queries give details for the ids asked; the purchases query gives
// the purchases the client holds (handed in with holdPurchase). Listeners are called at once, on
// the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private int launchResponseCode = BillingResponseCode.BILLING_UNAVAILABLE;
    private final Map<String, List<Purchase>> purchases = new HashMap<>();

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (launchResponseCode == BillingResponseCode.OK) {
            return new BillingResult(BillingResponseCode.OK);
        }
        return new BillingResult(launchResponseCode);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        // Every id asked gets details, known or not. The library returns only products set up for
        // the app.
        for (String sku : params.skusList) {
            list.add(new SkuDetails(sku, params.skuType));
        }
        listener.onSkuDetailsResponse(ok(), list);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            list.add(new ProductDetails(product.productId, product.productType));
        }
        listener.onProductDetailsResponse(ok(), list);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(ok(), heldPurchases(skuType));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(ok(), heldPurchases(params.productType));
    }

    /** Stand-in only: the response code that later launchBillingFlow calls give (OK lets them succeed). */
    public void setLaunchResponseCode(int responseCode) {
        launchResponseCode = responseCode;
    }

    /** Stand-in only: an owned purchase of the given product type, which purchase queries return. */
    public void holdPurchase(String productType, Purchase purchase) {
        purchases.computeIfAbsent(productType, k -> new ArrayList<>()).add(purchase);
    }

    private List<Purchase> heldPurchases(String productType) {
        return new ArrayList<>(purchases.getOrDefault(productType, new ArrayList<>()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * Builds with no purchases listener or enablePendingPurchases, while the library's build()
         * throws without them.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
