/*
 * Implements PayChannel on the ProductDetails-based API of the Google Play Billing library.
 * launchPurchase builds product parameters from a ProductDetails, adds an offer token for
 * subscriptions, starts the billing flow and records the launch outcome in PayRecord.
 * querySkuDetails turns a list of ids into one product-details query and relays the reply.
 * queryPurchases2 runs an in-app purchase query, then a subscription query when supported, and
 * hands one merged list to the callback. Apart from the log tag it keeps no state.
 */
package app.pay;

import logging.PayLog;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class GooglePayV6 implements PayChannel {

    private String tag = "PayModule-PayManager-GooglePayVersion6";

    @Override
    public void launchPurchase(BillingClient billingClient, Activity context, String productId, Object productObject, String obfuscatedProfileId) {
        // productObject must be a ProductDetails; any other type throws ClassCastException.
        ProductDetails productDetails = (ProductDetails) productObject;

        PayLog.debug(tag, "根据产品详情想谷歌发起购买：initiatePurchaseFlow() " + productDetails.toString());
        // Each branch below adds exactly one entry, so the flow is always launched for a single
        // product.
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

        // Both conditions must hold for a token to be attached. An in-app product, or a
        // subscription whose offer details are null, takes the else branch and is sent without
        // one. The offer is chosen purely by its position in the list.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) && productDetails.getSubscriptionOfferDetails() != null) {
            // 订阅商品带上第一个优惠方案的 offerToken
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build());
        } else {
            productDetailsParamsList.add(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());
        }
        // The product id goes in as the obfuscated account id, as in GooglePayV4.
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setObfuscatedProfileId(obfuscatedProfileId)
                        .setObfuscatedAccountId(productId)
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(context, billingFlowParams);
        // Only a non-null OK result counts as a launched flow. The user has not paid at this
        // point; the purchase outcome is reported later by the billing client, not by this return
        // value. Success marks the request true, resets the purchase with an empty reason and
        // calls onLaunchSuccess. Failure marks it false and passes PayRecord.failReason to both
        // the purchase reset and the order state.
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
        //6设置 查询参数
        List<QueryProductDetailsParams.Product> productListToQuery = new ArrayList<>();
        // productTye is applied to every id, so one call queries a single product type. For
        // example, ids a and b with INAPP become two INAPP entries in one request, and duplicate
        // ids stay as separate entries.
        for (String productId : productList) {
            productListToQuery.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productTye).build());
        }
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productListToQuery).build();
        //6 执行查询
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // The reply is relayed unchanged, including non-OK results, to onProductDetails
                // rather than the onSkuDetails callback that GooglePayV4 uses.
                callback.onProductDetails(billingResult, productDetailsList);
            }
        });

    }

    @Override
    public void queryPurchases2(BillingClient billingClient, PayManager.PurchaseQueryCallback callback) {
        PayLog.debug(tag, "开始查询已拥有商品 queryPurchases");
        // startTime covers only the in-app query; its duration is logged when that response
        // arrives.
        long startTime = System.currentTimeMillis();
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        PayLog.debug(tag,"Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
                        // With subscription support, the subscription query runs next whatever the
                        // in-app result code was. Without it, the callback fires only on an OK
                        // in-app result; any other code is just logged.
                        if (callback.isSubscriptionSupported()) {
                            PayLog.debug(tag,"support subscriptions");
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build(),
                                    new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(@NonNull BillingResult subsResult, @NonNull List<Purchase> purchases2) {
                                            // The callback fires here only on an OK subscription
                                            // result, and it receives the in-app BillingResult
                                            // even though two queries ran. A non-OK subscription
                                            // result logs an error and the callback is not called,
                                            // even if the in-app query succeeded.
                                            if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // 合并订阅商品，回调时传入 inapp 查询的结果
                                                purchases.addAll(purchases2);
                                                PayLog.debug(tag,"onQueryPurchasesFinished---1");
                                                callback.onPurchasesQueried(billingResult, purchases);
                                            } else {
                                                Log.e(tag, "Got an error response trying to query subscription purchases");
                                            }
                                        }
                                    }
                            );

                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            PayLog.debug(tag,
                                    "Skipped subscription purchases query since they are not supported");
                            PayLog.debug(tag,"onQueryPurchasesFinished---2");
                            callback.onPurchasesQueried(billingResult, purchases);
                        } else {
                            PayLog.debug(tag,
                                    "queryPurchases() got an error response code: " + billingResult.getResponseCode());
                        }
                    }
                });
    }
}
