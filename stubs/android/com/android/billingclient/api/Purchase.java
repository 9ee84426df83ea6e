// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase (library not served here).
package com.android.billingclient.api;

/**
 * Empty. The library's Purchase carries a token and a state.
 */
public class Purchase {
}
