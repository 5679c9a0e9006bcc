// Stand-in for Google Play Billing's com.android.billingclient.api.BillingResult: the response
// code of a billing call (0 OK, 1 user canceled; see BillingClient.BillingResponseCode).
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
