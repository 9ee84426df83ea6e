/*
 * Checks the two billing channels, GooglePayV4 with SkuDetails and GooglePayV6 with
 * ProductDetails, against a BillingClient whose launch response code and held purchases the tests
 * set. Each test builds a new client and reads the "pay_record" SharedPreferences, where a launch
 * writes keys made of the product id plus _request, _launched, _order and _reason. The details
 * callback appends whatever a query returns to skus or products. launchOnEachChannel relies on
 * each query having answered before its get(0), so the queries must call back synchronously.
 */
package app.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.common.common.UserAppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import payrecord.PayRecord;

@RunWith(RobolectricTestRunner.class)
public class PayChannelTest {
    /**
     * One in-app id and one subscription id; launchOnEachChannel sends the first through V4 and
     * the second through V6.
     */
    private static final String ITEM = "com.word.riddles.brain.puzzlegame.gift1";
    private static final String SUB = "com.word.riddles.brain.puzzlegame.vip";

    private BillingClient client;
    private SharedPreferences record;
    /**
     * Filled only by the details callback; JUnit builds a new test instance for each test, so the
     * lists start empty.
     */
    private final List<SkuDetails> skus = new ArrayList<>();
    private final List<ProductDetails> products = new ArrayList<>();

    private final PayManager.ProductDetailsCallback details = new PayManager.ProductDetailsCallback() {
        @Override
        public void onSkuDetails(BillingResult billingResult, List<SkuDetails> list) {
            skus.addAll(list);
        }

        @Override
        public void onProductDetails(BillingResult billingResult, List<ProductDetails> list) {
            products.addAll(list);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().attachContext(app);
        client = BillingClient.newBuilder(app).build();
        record = app.getSharedPreferences("pay_record", Context.MODE_PRIVATE);
    }

    /** Launches ITEM on GooglePayV4 and SUB on GooglePayV6, each with the details its own query gives. */
    private void launchOnEachChannel() {
        // skus.get(0) follows at once, so the query must have filled skus by then; an empty list
        // would throw IndexOutOfBoundsException.
        new GooglePayV4().querySkuDetails(client, BillingClient.ProductType.INAPP, Collections.singletonList(ITEM), details);
        new GooglePayV4().launchPurchase(client, null, ITEM, skus.get(0), "profile-1");
        new GooglePayV6().querySkuDetails(client, BillingClient.ProductType.SUBS, Collections.singletonList(SUB), details);
        // V6 launches with the ProductDetails its SUBS query returned, where V4 launched with the
        // SkuDetails.
        new GooglePayV6().launchPurchase(client, null, SUB, products.get(0), "profile-1");
    }

    @Test
    public void launchIsRefusedByDefaultAndRecordedWithItsReason() {
        // Set before launching, because a refused launch copies PayRecord.failReason into the
        // id_reason key.
        PayRecord.failReason = "billing unavailable"; // as the pay caller sets it
        launchOnEachChannel();
        for (String id : Arrays.asList(ITEM, SUB)) {
            // The default of true means each key must really have been written as false, not
            // merely left absent.
            assertFalse(record.getBoolean(id + "_request", true));
            assertFalse(record.getBoolean(id + "_launched", true));
            assertFalse(record.getBoolean(id + "_order", true));
            assertEquals("billing unavailable", record.getString(id + "_reason", null));
        }
    }

    @Test
    public void launchSucceedsWhenBillingAcceptsIt() {
        // The previous test shows the launch is refused by default; setting OK makes both
        // channels' launches go through.
        client.setLaunchResponseCode(BillingClient.BillingResponseCode.OK);
        launchOnEachChannel();
        for (String id : Arrays.asList(ITEM, SUB)) {
            assertTrue(record.getBoolean(id + "_request", false));
            assertTrue(record.getBoolean(id + "_launched", false));
            // A successful launch writes no _order key at all and stores the reason as the empty
            // string.
            assertFalse(record.contains(id + "_order"));
            assertEquals("", record.getString(id + "_reason", null));
        }
    }

    @Test
    public void productQueriesGiveDetailsForTheIdsAsked() {
        // Asking INAPP for both ids gives one SkuDetails per id, in the order asked, each with the
        // queried type, even the subscription id.
        new GooglePayV4().querySkuDetails(client, BillingClient.ProductType.INAPP, Arrays.asList(ITEM, SUB), details);
        assertEquals(2, skus.size());
        assertEquals(SUB, skus.get(1).getSku());
        assertEquals(BillingClient.ProductType.INAPP, skus.get(1).getType());

        // V6 does the same with ProductDetails; with SUBS, each product carries subscription offer
        // details.
        new GooglePayV6().querySkuDetails(client, BillingClient.ProductType.SUBS, Arrays.asList(ITEM, SUB), details);
        assertEquals(2, products.size());
        assertEquals(ITEM, products.get(0).getProductId());
        assertEquals(BillingClient.ProductType.SUBS, products.get(0).getProductType());
        assertNotNull(products.get(0).getSubscriptionOfferDetails());
    }

    @Test
    public void ownedPurchasesIncludeSubscriptionsOnlyWhenSupported() {
        // One purchase is held for each product type.
        Purchase item = new Purchase();
        Purchase sub = new Purchase();
        client.holdPurchase(BillingClient.ProductType.INAPP, item);
        client.holdPurchase(BillingClient.ProductType.SUBS, sub);
        for (PayChannel channel : Arrays.asList(new GooglePayV4(), new GooglePayV6())) {
            // With subscriptions supported, each channel returns the in-app purchase and then the
            // subscription; without support, only the in-app purchase.
            assertEquals(Arrays.asList(item, sub), queryOwned(channel, true));
            assertEquals(Collections.singletonList(item), queryOwned(channel, false));
        }
    }

    /**
     * Collects what the callback receives; the size check of 1 proves the callback ran exactly
     * once and before queryPurchases2 returned.
     */
    private List<Purchase> queryOwned(PayChannel channel, boolean subscriptions) {
        List<List<Purchase>> got = new ArrayList<>();
        channel.queryPurchases2(client, new PayManager.PurchaseQueryCallback() {
            @Override
            public boolean isSubscriptionSupported() {
                // The channel asks the callback whether to include subscriptions; this flag
                // decides it.
                return subscriptions;
            }

            @Override
            public void onPurchasesQueried(BillingResult billingResult, List<Purchase> purchases) {
                got.add(purchases);
            }
        });
        assertEquals(1, got.size());
        return got.get(0);
    }
}
