/*
 * Runs the screen that offers the free-trial subscription. On creation it queries the
 * "vip_1_month_free" subscription, if billing is ready, and writes the first pricing phase's
 * formatted price into two text views. The trial button then launches the billing flow for that
 * product. Purchase results arrive as IntPair events over EventBus, which is registered in
 * onCreate and unregistered in onDestroy. A result with first 0 and second 3 shows a
 * PurchaseDialog; dismissing it opens VipA and closes this screen.
 */
package com.free.vpn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.proxy.apps.AppPrefs;
import app.proxy.model.IntPair;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.free.vpn.base.BaseActivity;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.view.PurchaseDialog;
import com.secure.proxy.freevpn.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrailA extends BaseActivity implements View.OnClickListener {

    /**
     * Null until the product query returns a match. Until then the trial button does nothing, and
     * it stays that way if billing was not ready when the screen opened.
     */
    private ProductDetails selectedProduct;

    private void queryTrialProduct() {
        // If billing is not ready no query is made and the price text keeps its layout default.
        if (BaseApplication.getInstance().getVpnStateManager().billingReady) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            QueryProductDetailsParams.Product.Builder productBuilder =
                    QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId("vip_1_month_free");
            productBuilder.setProductType("subs");
            productList.add(productBuilder.build());
            BaseApplication.getInstance().getVpnStateManager().queryProductDetails(productList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                    // Response code 0 is BillingResponseCode.OK. An empty list leaves the screen
                    // unchanged.
                    if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
                        showTrialPrice(list);
                    }
                }
            });
        }
    }

    private void showTrialPrice(final List<ProductDetails> list) {
        // The billing listener may run off the main thread, so the view updates are moved onto it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String price = "";
                for (int i = 0; i < list.size(); i++) {
                    // If several entries match, the last one wins. If none matches, price stays
                    // empty, the formatted strings get an empty price, and selectedProduct stays
                    // null.
                    if (list.get(i).getProductId().equals("vip_1_month_free")) {
                        selectedProduct = list.get(i);
                        // The price comes from the first offer's first pricing phase.
                        price = list.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    }
                }
                ((TextView) findViewById(R.id.tip3)).setText(String.format(getString(R.string.tip3), price));
                ((TextView) findViewById(R.id.title_view_2)).setText(String.format(getString(R.string.tip4), price));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.free_trail) {
            if (selectedProduct != null) {
                // onPurchaseEvent acts only on events whose second value is 3, the same value
                // passed here.
                BaseApplication.getInstance().getVpnStateManager().launchBillingFlow(this, selectedProduct, 3);
                AnalyticsLogger.logEvent("TrialAClick", null, null);
            }
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_trail_activity_layout);
        EventBus.getDefault().register(this);
        findViewById(R.id.free_trail).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        queryTrialProduct();
        // Overwritten with the current time on every creation of this screen.
        AppPrefs.putLong("free_trial_activity_show_time", System.currentTimeMillis());
        AnalyticsLogger.logEvent("TrialAShow", null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the dialog can be shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(IntPair eventBus) {
        if (eventBus.first == 0) {
            if (eventBus.second == 3) {
                AnalyticsLogger.logEvent("TrialABuySuccess", null, null);
                PurchaseDialog purchaseDialog = new PurchaseDialog(TrailA.this);
                // Finishing after starting VipA keeps Back from returning to the trial offer.
                purchaseDialog.setDismissCallback(new PurchaseDialog.DismissCallback() {
                    @Override
                    public void onDismissed() {
                        Intent intent = new Intent(TrailA.this, VipA.class);
                        startActivity(intent);
                        finish();
                    }
                });
                purchaseDialog.show();
            }
        }
    }
}
