package payrecord;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.common.UserAppHelper;
import com.common.common.utils.LogUtils;

/**
 * Per-product record of pay attempts, kept in the app's preferences "pay_record" under
 * "<productId>_request" (last request state), "<productId>_launched" (purchase flow shown),
 * "<productId>_order" (order state) and "<productId>_reason" (failure reason).
 */
public class PayRecord {

    private static final String TAG = "COM-PayRecord";
    private static final String PREFS = "pay_record";

    /** Reason of the last pay failure, set by the pay caller; failed launches record it. */
    public static String failReason = "";

    public static void updateRequestState(boolean ok, String productId) {
        LogUtils.log(TAG, "request " + productId + " ok=" + ok);
        // apply() writes asynchronously; a false request is stored as false, not left absent.
        prefs().edit().putBoolean(productId + "_request", ok).apply();
    }

    /** Starts the product's purchase afresh: no order state yet, not launched, the given reason. */
    public static void resetPurchase(boolean ok, String productId, String reason) {
        LogUtils.log(TAG, "reset " + productId + " ok=" + ok + " reason=" + reason);
        // Removing the order key, rather than writing false, tells "no order state yet" apart from
        // a failed order.
        prefs().edit().remove(productId + "_order").putBoolean(productId + "_launched", false)
                .putString(productId + "_reason", reason).apply();
    }

    public static void onLaunchSuccess(String productId) {
        // Marks only that the purchase flow was shown; the order state is set separately.
        prefs().edit().putBoolean(productId + "_launched", true).apply();
    }

    public static void updateOrderState(boolean ok, String productId, String reason) {
        LogUtils.log(TAG, "order " + productId + " ok=" + ok + " reason=" + reason);
        // Overwrites the reason stored by resetPurchase.
        prefs().edit().putBoolean(productId + "_order", ok).putString(productId + "_reason", reason).apply();
    }

    private static SharedPreferences prefs() {
        // Every key lives in one file, made distinct per product by the productId prefix.
        return UserAppHelper.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
