/*
 * Implements PayChannel on the SkuDetails-based API of the Google Play Billing library.
 * launchPurchase casts the product object to SkuDetails, starts the billing flow and records in
 * PayRecord whether the launch succeeded. querySkuDetails relays the asynchronous SKU lookup to
 * the callback. queryPurchases2 chains an in-app purchase query with an optional subscription
 * query and hands one merged list to the callback. Apart from the log tag it keeps no state.
 */
package app.pay;

import logging.PayLog;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class GooglePayV4 implements PayChannel {

    private String tag = "PayModule-PayManager-GooglePayVersion4";

    @Override
    public void launchPurchase(BillingClient billingClient, Activity context, String productId, Object productObject, String obfuscatedProfileId) {
        // productObject must be a SkuDetails, such as one delivered through querySkuDetails'
        // callback; any other type throws ClassCastException here.
        SkuDetails skuDetails = (SkuDetails) productObject;
        PayLog.debug(tag, "根据产品详情想谷歌发起购买 initiatePurchaseFlow() " + skuDetails.toString());
        // The product id goes in as the obfuscated account id, matching GooglePayV6.
        BillingResult billingResult = billingClient.launchBillingFlow(
                context,
                BillingFlowParams.newBuilder()
                        .setObfuscatedProfileId(obfuscatedProfileId)
                        .setObfuscatedAccountId(productId)
                        .setSkuDetails(skuDetails)
                        .build());

        // A null result or any code other than OK counts as failure. OK only means the flow was
        // launched; the purchase outcome is reported later by the billing client. Success marks
        // the request true, resets the purchase with an empty reason and calls onLaunchSuccess.
        // Failure marks it false and passes PayRecord.failReason to both the purchase reset and
        // the order state.
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //更新支付请求状态
            payrecord.PayRecord.updateRequestState(true, productId);// 记录 订单请求状态 true，成功
            payrecord.PayRecord.resetPurchase(true, productId,""); //重置purchase
            payrecord.PayRecord.onLaunchSuccess(productId);
        }else {
            //更新支付请求状态
            payrecord.PayRecord.updateRequestState(false, productId);// 记录 订单请求状态 false，失败
            payrecord.PayRecord.resetPurchase(false, productId,payrecord.PayRecord.failReason); //重置purchase
            payrecord.PayRecord.updateOrderState(false,productId,payrecord.PayRecord.failReason); //更新订单状态
        }

    }

    @Override
    public void querySkuDetails(BillingClient billingClient, String productTye, List<String> productList, PayManager.ProductDetailsCallback callback) {

        //4 设置查询参数
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // productTye is applied to the whole list, so in-app and subscription ids need separate
        // calls.
        params.setSkusList(productList).setType(productTye);
        //4 执行查询
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // The result and list are passed on as given, including non-OK results; no
                // filtering happens here.
                callback.onSkuDetails(billingResult, skuDetailsList);
            }
        });


    }

    @Override
    public void queryPurchases2(BillingClient billingClient, PayManager.PurchaseQueryCallback callback) {
        // startTime covers only the in-app query; the elapsed time is logged when that response
        // arrives.
        long startTime = System.currentTimeMillis();
        billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                PayLog.debug(tag,"Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                // With subscription support, the subscription query runs next whatever the in-app
                // result code was, and the callback fires only when that second query returns OK.
                // Without subscription support, the callback fires only on an OK in-app result.
                // Otherwise only a log line is written.
                if (callback.isSubscriptionSupported()) {
                    PayLog.debug(tag, "support subscriptions");
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult subsResult, @NonNull List<Purchase> purchases2) {
                            if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // 合并订阅商品，回调时传入 inapp 查询的结果
                                purchases.addAll(purchases2);
                                PayLog.debug(tag, "onQueryPurchasesFinished---1");
                                callback.onPurchasesQueried(billingResult, purchases);
                            } else {
                                Log.e(tag, "Got an error response trying to query subscription purchases");
                            }
                        }
                    });

                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    PayLog.debug(tag,
                            "Skipped subscription purchases query since they are not supported");
                    PayLog.debug(tag, "onQueryPurchasesFinished---2");
                    callback.onPurchasesQueried(billingResult, purchases);
                } else {
                    PayLog.debug(tag,
                            "queryPurchases() got an error response code: " + billingResult.getResponseCode());
                }
            }
        });

    }
}
