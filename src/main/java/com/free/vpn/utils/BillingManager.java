/*
 * Wraps one Google Play BillingClient for subscription purchases and mirrors the current
 * subscription into AppPrefs. Construction builds the client with this object as purchase listener
 * and connects at once; a successful connection sets billingReady and reloads owned subscriptions
 * into the VIP preferences. Callers query product details, then pass one ProductDetails to
 * launchBillingFlow, whose result arrives in onPurchasesUpdated, which acknowledges and stores the
 * purchase and posts an IntPair event carrying the stored requestCode. Billing callbacks arrive
 * asynchronously, so the public fields are written from callback code rather than by the caller.
 */
package com.free.vpn.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import app.proxy.apps.AppPrefs;
import app.proxy.model.IntPair;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Set by each launchBillingFlow call and echoed back in the IntPair event so subscribers can
     * match a result to its launch; if a second launch happens first, both results carry the later
     * code.
     */
    public int requestCode = 0;
    /**
     * False until a setup callback reports the OK code; only a later setup result changes it.
     */
    public boolean billingReady;
    /**
     * Passed to every acknowledge call; it takes no action on the result.
     */
    private AcknowledgePurchaseResponseListener ackListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

        }
    };
    private final BillingClient billingClient;

    public BillingManager(Context context) {
        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.enablePendingPurchases();
        builder.setListener(this);
        billingClient = builder.build();
        // The connection starts from the constructor, so billingReady may still be false right
        // after construction while setup runs.
        initBilling();
    }

    /**
     * Starts (or restarts) the connection to the billing service; billingReady follows its result.
     */
    public void initBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // 0 is the library's OK response code; only then is the client marked ready and
                // owned subscriptions refreshed.
                if (billingResult.getResponseCode() == 0) {
                    billingReady = true;
                    queryActiveSubscriptions();
                } else {
                    billingReady = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Only the first purchase in the list is acknowledged and stored, and its first product id
        // becomes vip_id; canceled or failed results skip storage but still post the event below.
        if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
            acknowledgePurchase(list.get(0));
            AppPrefs.putBoolean("is_vip", true);
            AppPrefs.putBoolean("auto_renewal", list.get(0).isAutoRenewing());
            AppPrefs.putString("vip_id", list.get(0).getProducts().get(0));
            AppPrefs.putLong("vip_time", list.get(0).getPurchaseTime());
        }
        // Posted for every outcome, pairing the billing response code with the requestCode of the
        // last launch.
        EventBus.getDefault().post(new IntPair(billingResult.getResponseCode(), requestCode));
    }

    void acknowledgePurchase(Purchase purchase) {
        // 1 is the library's purchased state, so pending purchases are not acknowledged here.
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams params = builder.build();
                billingClient.acknowledgePurchase(params, ackListener);
            }
        }
    }

    public void launchBillingFlow(Activity activity, ProductDetails skuDetails, int requestCode) {
        this.requestCode = requestCode;
        List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productBuilder.setProductDetails(skuDetails);
        // Uses the first subscription offer; the product must be a subscription with at least one
        // offer, otherwise this lookup throws.
        productBuilder.setOfferToken(skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
        list.add(productBuilder.build());
        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
        flowBuilder.setProductDetailsParamsList(list);
        BillingFlowParams flowParams = flowBuilder.build();
        billingClient.launchBillingFlow(activity, flowParams);
    }


    public void queryActiveSubscriptions() {
        BillingClient client = billingClient;
        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        // Only subscriptions are queried, so one-time products never set VIP.
        builder.setProductType("subs");
        client.queryPurchasesAsync(builder.build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // The response code is not checked here: any non-empty list marks the user VIP
                // from its first purchase, and an empty list clears only is_vip, leaving the
                // earlier auto_renewal, vip_id and vip_time values in place.
                if (list != null && list.size() > 0) {
                    Purchase purchase = list.get(0);
                    AppPrefs.putBoolean("is_vip", true);
                    AppPrefs.putBoolean("auto_renewal", purchase.isAutoRenewing());
                    AppPrefs.putString("vip_id", purchase.getProducts().get(0));
                    AppPrefs.putLong("vip_time", purchase.getPurchaseTime());
                } else {
                    AppPrefs.putBoolean("is_vip", false);
                }
            }
        });
    }

    /**
     * Pass-through: the listener receives the library's result directly, and its ProductDetails
     * entries are what launchBillingFlow expects.
     */
    public void queryProductDetails(List<QueryProductDetailsParams.Product> skuList, ProductDetailsResponseListener listener) {
        BillingClient client = billingClient;
        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
        builder.setProductList(skuList);
        client.queryProductDetailsAsync(builder.build(), listener);
    }

}
