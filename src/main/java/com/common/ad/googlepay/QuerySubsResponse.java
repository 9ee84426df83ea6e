package com.common.ad.googlepay;

import java.util.List;

/**
 * Answer of the subscription status query: one status per queried subscription.
 */
public class QuerySubsResponse {

    /**
     * Set only by deserialization. It stays null if the answer has no list.
     */
    private List<SubsStatus> spList;

    public List<SubsStatus> getSpList() {
        return spList;
    }

    /** A subscription's state on the pay server; expiryTime is 0 for one it doesn't know. */
    public static class SubsStatus {
        private String productId;
        private String purchaseToken;
        private boolean active;
        private long expiryTime;

        public String getProductId() {
            return productId;
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }

        /**
         * A known subscription can be inactive. Check for an expiryTime of 0 to tell an unknown
         * token apart.
         */
        public boolean isActive() {
            return active;
        }

        public long getExpiryTime() {
            return expiryTime;
        }
    }
}
