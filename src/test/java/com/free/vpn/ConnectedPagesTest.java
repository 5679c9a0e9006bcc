/*
 * Checks the two pages shown around a connection, the connected page ConSuccA and the report
 * ConReportA, against one shared script in checkPage. Before each test, a VIP profile named Japan
 * 1 is set, the coins are set to 100 and the interstitial and rewarded loaders are loaded. As a
 * result, the reward video, the coin arithmetic and the ad on Back can all run at once. The last
 * test destroys both pages without Back and checks that the native ad loader and a pulsing view no
 * longer hold on to them.
 */
package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.free.vpn.activity.CoinRewardA;
import com.free.vpn.activity.ConReportA;
import com.free.vpn.activity.ConSuccA;
import com.free.vpn.activity.IpA;
import com.free.vpn.activity.SpeedTestActivity;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.ServerProfile;
import com.free.vpn.utils.VpnController;
import com.secure.proxy.freevpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.proxy.apps.AppPrefs;

/** The connected page ConSuccA and the connection report ConReportA. */
@RunWith(RobolectricTestRunner.class)
public class ConnectedPagesTest {

    @Before
    public void connectedToAVipServerWithAdsLoaded() {
        ServerProfile profile = new ServerProfile();
        profile.name = "Japan 1";
        profile.countryCode = "JP";
        profile.serverAddress = "127.0.0.1";
        profile.vip = true;
        VpnController.getInstance().setProfile(profile);
        // Starting at a known 100 lets checkPage check the total as 100 plus the reward.
        AppPrefs.putInt("COINS", 100);
        // As the home screen does, the interstitial and the rewarded video are loaded beforehand.
        InterstitialAdLoader.getInstance().load(null, false, false);
        RewardedAdLoader.getInstance().load(null, false, false);
        // Lets the loads finish on the main looper before any page is built.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call in checkPage sees only
     * the page opened by the click just before it.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** What both pages offer: server, coins, reward video, rating, items, Back behind an ad. */
    private static void checkPage(Activity page) {
        assertEquals("Japan 1 - VIP", text(page, R.id.country_name));
        assertEquals("100", text(page, R.id.coins));

        page.findViewById(R.id.video_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog earned = ShadowDialog.getLatestDialog();
        assertTrue(earned.isShowing());
        // The reward dialog's title holds the coins just added; any value from 200 to 799 passes,
        // and the stored coins must rise by exactly that amount.
        int bonus = Integer.parseInt(((TextView) earned.findViewById(R.id.eran_title)).getText().toString());
        assertTrue(String.valueOf(bonus), bonus >= 200 && bonus <= 799);
        assertEquals(100 + bonus, AppPrefs.getInt("COINS", 0));
        earned.findViewById(R.id.get_it).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // stars take taps now
        page.findViewById(R.id.iv_score5).performClick();
        // Five stars start a VIEW intent for the app's store page.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.secure.proxy.freevpn",
                store.getDataString());

        page.findViewById(R.id.coins_item).performClick();
        assertEquals(CoinRewardA.class.getName(), next(page).getComponent().getClassName());
        page.findViewById(R.id.speed_item).performClick();
        assertEquals(SpeedTestActivity.class.getName(), next(page).getComponent().getClassName());
        page.findViewById(R.id.ip_item).performClick();
        assertEquals(IpA.class.getName(), next(page).getComponent().getClassName());

        // Back needs both a down and an up event; the page does not finish until the looper runs
        // after the interstitial.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(page.isFinishing()); // the interstitial is on screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void connectedPage() {
        checkPage(Robolectric.buildActivity(ConSuccA.class).setup().get());
    }

    @Test
    public void connectionReportShowsTheTime() {
        // The report shows the time extra exactly as passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConReportA.class)
                .putExtra("time", "00 : 12 : 34").putExtra("hasShowAd", false);
        ConReportA page = Robolectric.buildActivity(ConReportA.class, intent).setup().get();
        assertEquals("00 : 12 : 34", text(page, R.id.time));
        checkPage(page);
    }

    /** Closed without Back, as on rotation: the loaders drop the page and its pulse stops. */
    @Test
    public void pagesDestroyedWithoutBackLetGo() {
        // Loads a native ad first, so that ConSuccA can show it and register itself as the
        // loader's click listener.
        AdManager.getInstance().ensureNativeLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ConSuccA> page = Robolectric.buildActivity(ConSuccA.class).setup();
        assertSame(page.get(), NativeAdLoader.getInstance().clickListener); // its native ad is shown
        page.pause().stop().destroy();
        // Destroying the page clears the listener, so the loader singleton keeps no reference to
        // the dead page.
        assertNull(NativeAdLoader.getInstance().clickListener);

        ShadowChoreographer.setPaused(true); // frames follow the clock, so the pulse runs as time passes
        ActivityController<ConReportA> report = Robolectric.buildActivity(ConReportA.class).setup();
        View pulsing = report.get().findViewById(R.id.video_item);
        report.pause().stop().destroy();
        // The scale must stay the same through 300 ms of frames after destroy, which shows the
        // pulse animation stopped.
        float scale = pulsing.getScaleX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(scale, pulsing.getScaleX(), 0f);
    }
}
