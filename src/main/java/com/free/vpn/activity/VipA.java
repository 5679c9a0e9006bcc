/*
 * Runs the subscription screen. If the stored "is_vip" flag is set, it shows a membership card
 * whose expiry date comes from the stored purchase time and plan id. Otherwise it shows the plan
 * buttons, asks the app's VPN state manager for four subscription products, and fills in prices
 * when the answer arrives. A plan button starts the billing flow only after its ProductDetails is
 * cached. Purchase outcomes arrive as IntPair events on an EventBus subscription that lives from
 * onCreate to onDestroy.
 */
package com.free.vpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.proxy.apps.AppPrefs;
import app.proxy.model.IntPair;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.free.vpn.base.BaseActivity;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.view.PurchaseDialog;
import com.secure.proxy.freevpn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipA extends BaseActivity implements View.OnClickListener {

    /**
     * These three are cached by updatePrices on the UI thread and stay null until a successful
     * query returns; onClick ignores a plan whose details are still null.
     */
    private ProductDetails monthDetails;
    private ProductDetails yearDetails;
    private ProductDetails freeTrialDetails;

    private void querySubscriptions() {

        // The query runs only if billing is already ready when this is called; when the flag is
        // false, this method fetches nothing and the prices stay empty.
        if (BaseApplication.getInstance().getVpnStateManager().billingReady) {
            // The list holds four subscription products, all of type "subs". Only three of them
            // get cached details; vip_1_year_save supplies price text only.
            List<QueryProductDetailsParams.Product> listQuerySkus = new ArrayList<>();

            QueryProductDetailsParams.Product.Builder productB = QueryProductDetailsParams.Product.newBuilder();
            productB.setProductId("vip_1_month_free");
            productB.setProductType("subs");
            listQuerySkus.add(productB.build());

            productB = QueryProductDetailsParams.Product.newBuilder();
            productB.setProductId("vip_1_month");
            productB.setProductType("subs");
            listQuerySkus.add(productB.build());

            productB = QueryProductDetailsParams.Product.newBuilder();
            productB.setProductId("vip_1_year");
            productB.setProductType("subs");
            listQuerySkus.add(productB.build());

            productB = QueryProductDetailsParams.Product.newBuilder();
            productB.setProductId("vip_1_year_save");
            productB.setProductType("subs");
            listQuerySkus.add(productB.build());

            // The listener may be invoked off the main thread, which is why updatePrices moves its
            // work onto the UI thread.
            BaseApplication.getInstance().getVpnStateManager().queryProductDetails(listQuerySkus, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {

                    // A non-OK response or an empty list leaves the price fields unfilled and the
                    // plan buttons inert.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Process the result.

                        if (list != null && list.size() > 0) {
                            updatePrices(list);
                        }
                    }

                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity_layout);

        // Billing is initialised before querySubscriptions reads the ready flag.
        BaseApplication.getInstance().getVpnStateManager().initBilling();
        // This registration pairs with the unregister in onDestroy; in between, onPurchaseEvent
        // receives events on the main thread.
        EventBus.getDefault().register(this);
        findViewById(R.id.back).setOnClickListener(this);

        // The stored VIP flag chooses between the card and the plan list; plan click listeners are
        // attached only in the non-VIP branch.
        if (AppPrefs.getBoolean("is_vip", false)) {
            refreshVipCard();
        } else {
            findViewById(R.id.sku_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.vip_card).setVisibility(View.GONE);
            querySubscriptions();

            findViewById(R.id.free_trail).setOnClickListener(this);
            findViewById(R.id.month1).setOnClickListener(this);
            findViewById(R.id.year1).setOnClickListener(this);
        }
        AnalyticsLogger.logEvent("VipAShow", null, null);
    }

    private void refreshVipCard() {
        findViewById(R.id.sku_layout).setVisibility(View.GONE);
        findViewById(R.id.vip_card).setVisibility(View.VISIBLE);
        findViewById(R.id.cancel_on_google_play).setVisibility(View.VISIBLE);

        // If no "vip_time" is stored, the current time is used, so the expiry shown is one period
        // from now.
        Date date = new Date(AppPrefs.getLong("vip_time", System.currentTimeMillis()));
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Monthly and free-trial ids add one month and "vip_1_year" adds one year. Any other id
        // leaves the date unchanged and keeps the layout's default card image. Calendar is
        // lenient, so December (month 11) plus one rolls over to January of the next year.
        if (AppPrefs.getString("vip_id", "vip_1_month").equals("vip_1_month") ||
                AppPrefs.getString("vip_id", "vip_1_month").equals("vip_1_month_free")) {
            ((ImageView) findViewById(R.id.card_pic)).setImageResource(R.drawable.card_1_month);
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);
        } else if (AppPrefs.getString("vip_id", "vip_1_month").equals("vip_1_year")) {
            ((ImageView) findViewById(R.id.card_pic)).setImageResource(R.drawable.card_1_year);
            c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
        }
        Date resultdate = new Date(c.getTimeInMillis());
        // The result shows as the valid_until text followed by, for example, "04/15/2025".
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        ((TextView) findViewById(R.id.exp_data)).setText(getString(R.string.valid_until) + sdf.format(resultdate));

        // Auto-renewal is shown as on unless the preference has been stored as false.
        if (AppPrefs.getBoolean("auto_renewal", true)) {
            ((TextView) findViewById(R.id.auto_renewal)).setText(R.string.auto_renewal_on);
        } else {
            ((TextView) findViewById(R.id.auto_renewal)).setText(R.string.auto_renewal_off);
        }
    }

    private void updatePrices(List<ProductDetails> skuDetailsListTemp) {
        // The views can only be touched on the main thread, and the billing callback gives no such
        // guarantee.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String month1Price = "";
                String year1Price = "";
                String year1SavePrice = "";
                // These defaults stay in place for any product missing from the response.
                float year1Save = 1;
                float month1 = 0;

                // Each product is matched by id. Every price is taken from the first offer's first
                // pricing phase.
                for (int i = 0; i < skuDetailsListTemp.size(); i++) {
                    if (skuDetailsListTemp.get(i).getProductId().equals("vip_1_month")) {
                        monthDetails = skuDetailsListTemp.get(i);
                        month1Price = skuDetailsListTemp.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        // Micros are widened to float so the savings ratio below is computed in
                        // floating point.
                        month1 = skuDetailsListTemp.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                    } else if (skuDetailsListTemp.get(i).getProductId().equals("vip_1_year_save")) {
                        year1SavePrice = skuDetailsListTemp.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                        year1Save = skuDetailsListTemp.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
                    } else if (skuDetailsListTemp.get(i).getProductId().equals("vip_1_year")) {
                        yearDetails = skuDetailsListTemp.get(i);
                        year1Price = skuDetailsListTemp.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                    } else if (skuDetailsListTemp.get(i).getProductId().equals("vip_1_month_free")) {
                        freeTrialDetails = skuDetailsListTemp.get(i);
                    }
                }

                ((TextView) findViewById(R.id.month1_price)).setText(month1Price + getResources().getString(R.string.per_month));
                ((TextView) findViewById(R.id.year1_price)).setText(year1Price + getResources().getString(R.string.per_year));

                // The savings are (1 - year1Save / month1) * 100, truncated to int. For example,
                // 2,490,000 / 9,990,000 ≈ 0.249, giving 75%.
                findViewById(R.id.save_text).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.save_text)).setText(getString(R.string.save_75) + (int) ((1 - year1Save / month1) * 100) + "%");

                ((TextView) findViewById(R.id.tip3)).setText(String.format(getString(R.string.tip3), month1Price));
                ((TextView) findViewById(R.id.tip2)).setText(String.format(getString(R.string.tip2), year1SavePrice));
                ((TextView) findViewById(R.id.tip1)).setText(String.format(getString(R.string.tip1), month1Price));
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each plan branch fires only once that plan's details have loaded, so early clicks fall
        // through and do nothing. Back always finishes the screen.
        if (v.getId() == R.id.month1 && monthDetails != null) {
            AnalyticsLogger.logEvent("VipASkuClick", "sku", "month1");
            BaseApplication.getInstance().getVpnStateManager().launchBillingFlow(VipA.this, monthDetails, 1);
        } else if (v.getId() == R.id.free_trail && freeTrialDetails != null) {
            AnalyticsLogger.logEvent("VipASkuClick", "sku", "free_trail");
            BaseApplication.getInstance().getVpnStateManager().launchBillingFlow(VipA.this, freeTrialDetails, 1);
        } else if (v.getId() == R.id.year1 && yearDetails != null) {
            AnalyticsLogger.logEvent("VipASkuClick", "sku", "year1");
            BaseApplication.getInstance().getVpnStateManager().launchBillingFlow(VipA.this, yearDetails, 1);
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPurchaseEvent(IntPair pair) {
        // Only the pair (0, 1) is acted on; any other pair is ignored. refreshVipCard reads the
        // plan and time from AppPrefs, so the card reflects whatever those hold when the event
        // arrives.
        if (pair.first == 0 && pair.second == 1) {
            new PurchaseDialog(this).show();
            refreshVipCard();
            AnalyticsLogger.logEvent("VipABuySuccess", "sku", AppPrefs.getString("vip_id", ""));
        }
    }

}
