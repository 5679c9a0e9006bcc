package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.free.vpn.activity.MainA;
import com.free.vpn.activity.TrailA;
import com.free.vpn.activity.VipA;
import com.free.vpn.base.BaseApplication;
import com.secure.proxy.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.proxy.apps.AppPrefs;

/** VIP plans, from the drawer, and the free trial over the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /** 15 Jan 2024 12:00 local time: the plan's expiry is shown in the same time zone. */
    private static long purchaseTime() {
        // clear() zeroes every field, seconds and milliseconds included, so the result is exactly
        // 12:00:00.000 in the default time zone.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JANUARY, 15, 12, 0);
        return c.getTimeInMillis();
    }

    /**
     * Four products, each with a display price and a numeric amount in millionths; for example,
     * 4_990_000 goes with "$4.99".
     */
    private static void addPlans() {
        BillingClient.addProduct(new ProductDetails("vip_1_month_free", "$0.00", 0));
        BillingClient.addProduct(new ProductDetails("vip_1_month", "$4.99", 4_990_000));
        BillingClient.addProduct(new ProductDetails("vip_1_year", "$29.99", 29_990_000));
        BillingClient.addProduct(new ProductDetails("vip_1_year_save", "$1.25", 1_250_000));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerVipItemShowsPricesAndYearPurchaseShowsVipCard() {
        addPlans();
        BaseApplication.getInstance().handGuideUsed = true;
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();
        ListView menu = main.findViewById(R.id.snap_navigation_menu_list);
        // Drawer item 0 is the VIP entry; the assertion below checks that it opens VipA.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VipA.class.getName(), next.getComponent().getClassName());

        VipA vip = Robolectric.buildActivity(VipA.class, next).setup().get();
        idle();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.sku_layout).getVisibility());
        assertEquals("$4.99/month", text(vip, R.id.month1_price));
        assertEquals("$29.99/year", text(vip, R.id.year1_price));
        // The expected 74% agrees with the month amount against the year-save amount: (4_990_000 −
        // 1_250_000) / 4_990_000 ≈ 0.7495, with the fraction dropped.
        assertEquals("Save 74%", text(vip, R.id.save_text));

        // The purchase handed back by the next purchase flow; its last argument matches
        // "Auto-renewal: on" below, while false yields "off" in the month test.
        BillingClient.setPurchase(new Purchase("vip_1_year", purchaseTime(), true));
        vip.findViewById(R.id.year1).performClick();
        idle();
        assertTrue(AppPrefs.getBoolean("is_vip", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.snap_alert_sure) != null);
        assertEquals(View.GONE, vip.findViewById(R.id.sku_layout).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_card).getVisibility());
        // A year plan bought on 15 Jan 2024 is valid until 01/15/2025; the month plan gives
        // 02/15/2024.
        assertEquals("Valid until: 01/15/2025", text(vip, R.id.exp_data));
        assertEquals("Auto-renewal: on", text(vip, R.id.auto_renewal));
    }

    @Test
    public void unpaidStaysOnPlansAndMonthPurchaseAddsAMonth() {
        addPlans();
        VipA vip = Robolectric.buildActivity(VipA.class).setup().get();
        idle();
        // No purchase is set yet, so this flow ends without one: no VIP flag and no dialog.
        vip.findViewById(R.id.month1).performClick();
        idle();
        assertFalse(AppPrefs.getBoolean("is_vip", false));
        // assertNull works because this test has shown no dialog so far.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.sku_layout).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.vip_card).getVisibility());

        BillingClient.setPurchase(new Purchase("vip_1_month", purchaseTime(), false));
        vip.findViewById(R.id.month1).performClick();
        idle();
        assertTrue(AppPrefs.getBoolean("is_vip", false));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_card).getVisibility());
        assertEquals("Valid until: 02/15/2024", text(vip, R.id.exp_data));
        assertEquals("Auto-renewal: off", text(vip, R.id.auto_renewal));
    }

    @Test
    public void trialPurchaseShowsPurchaseDialogThenVipA() {
        addPlans();
        TrailA trail = Robolectric.buildActivity(TrailA.class).setup().get();
        idle();
        // Both texts take the price of the vip_1_month_free product.
        assertEquals("Free trial, then $0.00 per month", text(trail, R.id.title_view_2));
        assertTrue(text(trail, R.id.tip3).contains("renews at $0.00"));

        BillingClient.setPurchase(new Purchase("vip_1_month_free", purchaseTime(), true));
        trail.findViewById(R.id.free_trail).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.snap_alert_sure) != null);
        // Nothing is started until the dialog is confirmed.
        assertNull(shadowOf(trail).getNextStartedActivity());

        // Confirming opens VipA, finishes TrailA, and leaves is_vip set.
        dialog.findViewById(R.id.snap_alert_sure).performClick();
        idle();
        Intent next = shadowOf(trail).getNextStartedActivity();
        assertEquals(VipA.class.getName(), next.getComponent().getClassName());
        assertTrue(trail.isFinishing());
        assertTrue(AppPrefs.getBoolean("is_vip", false));
    }

    @Test
    public void activeSubscriptionQuerySetsAndClearsVip() {
        // An owned subscription that VipA queries when it starts; the checks run with no idle, so
        // the query result is applied during setup.
        BillingClient.addOwnedPurchase(new Purchase("vip_1_year", purchaseTime(), true));
        VipA vip = Robolectric.buildActivity(VipA.class).setup().get();
        assertTrue(AppPrefs.getBoolean("is_vip", false));
        assertEquals("vip_1_year", AppPrefs.getString("vip_id", ""));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.vip_card).getVisibility());

        // The subscription has ended: the next VipA start queries it again and shows the plans.
        BillingClient.reset();
        vip = Robolectric.buildActivity(VipA.class).setup().get();
        assertFalse(AppPrefs.getBoolean("is_vip", false));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.sku_layout).getVisibility());
    }
}
