// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient. It answers
// synchronously, for an unpaid user: it knows no products and no purchases except those a test
// adds through the static hooks below. Connecting always succeeds (response 0).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    private static final List<ProductDetails> products = new ArrayList<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static Purchase nextPurchase;

    /** Test hook: a product that queryProductDetailsAsync answers when it is asked for. */
    public static synchronized void addProduct(ProductDetails details) {
        products.add(details);
    }

    /**
     * Test hook: the purchase that the next billing flow for its product completes with (the
     * "user pays"). Without it, every flow ends as canceled by the user.
     */
    public static synchronized void setPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test hook: a purchase the user already owns, answered by queryPurchasesAsync. */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        ownedPurchases.add(purchase);
    }

    /** Test hook: forgets all products and purchases (the state is static, shared by all tests). */
    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
        nextPurchase = null;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                for (ProductDetails details : products) {
                    if (details.getProductId().equals(product.productId)) {
                        found.add(details);
                    }
                }
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(ownedPurchases);
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
    }

    /**
     * Completes at once: with the purchase a test set for this flow's product (it becomes owned),
     * else as canceled by the user with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (nextPurchase != null && nextPurchase.getProducts().get(0).equals(productId)) {
                purchase = nextPurchase;
                nextPurchase = null;
                ownedPurchases.add(purchase);
            }
        }
        if (listener != null) {
            if (purchase != null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        synchronized (BillingClient.class) {
            for (Purchase purchase : ownedPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
