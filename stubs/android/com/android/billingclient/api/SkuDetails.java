// Stand-in for Google Play Billing's com.android.billingclient.api.SkuDetails (library not served here).
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String type;

    /**
     * Built from the id and type alone, not parsed from JSON as in the library.
     */
    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }
}
