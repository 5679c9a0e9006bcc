// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase: a completed
// (purchased, state 1) subscription purchase of one product. Tests create one with the public
// constructor and hand it to BillingClient.setPurchase or addOwnedPurchase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String productId;
    private final long purchaseTime;
    private final boolean autoRenewing;
    boolean acknowledged;

    /**
     * Test hook: e.g. new Purchase("vip_1_month", System.currentTimeMillis(), true).
     */
    public Purchase(String productId, long purchaseTime, boolean autoRenewing) {
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.autoRenewing = autoRenewing;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    // 1 is PURCHASED.
    public int getPurchaseState() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return productId + ":" + purchaseTime;
    }
}
