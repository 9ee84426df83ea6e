package app.pay;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Holds the callbacks through which the pay channels (GooglePayV4, GooglePayV6) answer.
 */
public class PayManager {

    /** Product details in the form of the channel's Billing API. */
    public interface ProductDetailsCallback {
        /**
         * SkuDetails is the older Billing API's product form; a channel on the newer API answers
         * through onProductDetails instead.
         */
        void onSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList);

        void onProductDetails(BillingResult billingResult, List<ProductDetails> productDetailsList);
    }

    /** Owned purchases; isSubscriptionSupported decides whether subscriptions are queried too. */
    public interface PurchaseQueryCallback {
        /**
         * If this returns false, only one-time purchases are queried and reported.
         */
        boolean isSubscriptionSupported();

        void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases);
    }
}
