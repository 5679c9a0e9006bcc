/*
 * Robolectric tests that reach the coin screens from the home screen and check the coin balance
 * and the pass expiry kept in AppPrefs. openCoinCentre builds MainA and follows its coin button,
 * and follow taps a button, asserts which activity the tap started and builds that activity from
 * the started intent. The first test spends coins on a one-day pass and earns them from the
 * rewarded video, the second buys each offer on the more-offers screen, and the third opens the
 * redeem rules; DAY, EXPIRY, idle and coins are also used by CoinRulesTest.
 */
package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.vpn.activity.CoinRewardA;
import com.free.vpn.activity.GCoinsRedeemRuleA;
import com.free.vpn.activity.MainA;
import com.free.vpn.activity.MoreExchangeA;
import com.free.vpn.base.BaseApplication;
import com.secure.proxy.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.proxy.apps.AppPrefs;

/** The coin centre, more offers and the redeem rules, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CoinCentreTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * AppPrefs key holding the pass expiry as a millisecond time.
     */
    static final String EXPIRY = "FAST_SERVER_EXPIRED_DATE";

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int coins() {
        return AppPrefs.getInt("COINS", 0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** MainA's coin button opens the coin centre; its ads are left loaded. */
    static CoinRewardA openCoinCentre() {
        BaseApplication.getInstance().handGuideUsed = true;
        MainA main = Robolectric.buildActivity(MainA.class).setup().get();
        CoinRewardA centre = follow(main, R.id.home_vip, CoinRewardA.class);
        idle();
        return centre;
    }

    /** Taps the button and builds the activity that the tap started. */
    static <T extends Activity> T follow(Activity from, int buttonId, Class<T> type) {
        from.findViewById(buttonId).performClick();
        // getNextStartedActivity takes the intent out of the queue, so each call sees the tap just
        // made; with none started it is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void coinCentreExchangesAndRewardsVideo() {
        // 2500 coins; exchange1 here costs 2000 for one day, leaving 500.
        AppPrefs.putInt("COINS", 2500);
        CoinRewardA centre = openCoinCentre();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing() && tips.findViewById(R.id.snap_alert_negative_button) != null);
        // The balance is shown with a grouping separator.
        assertEquals("2,500", text(centre, R.id.coins_text));
        // The expiry label stays hidden while there is no live pass.
        assertEquals(View.GONE, centre.findViewById(R.id.expired).getVisibility());

        long now = System.currentTimeMillis();
        centre.findViewById(R.id.exchange1).performClick();
        long expiry = AppPrefs.getLong(EXPIRY, 0);
        assertEquals(500, coins());
        // A range, because the exchange reads the clock between the two reads made here.
        assertTrue(expiry >= now + DAY && expiry <= System.currentTimeMillis() + DAY);
        assertEquals(View.GONE, centre.findViewById(R.id.exchange1).getVisibility());
        assertEquals("500", text(centre, R.id.coins_text));
        assertTrue(text(centre, R.id.expired).contains(new SimpleDateFormat("MM/dd/yyyy").format(new Date(expiry))));

        // 3000 for a day with 500 coins: the toast, nothing changes.
        centre.findViewById(R.id.exchange2).performClick();
        assertEquals(centre.getString(R.string.coins_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(500, coins());
        assertEquals(expiry, AppPrefs.getLong(EXPIRY, 0));

        // The video task: the rewarded ad pays 500, then a 20 s cooldown ignores taps.
        View task1 = centre.findViewById(R.id.task1);
        // The rewarded ad shows and pays during idle, taking 500 to 1000.
        task1.performClick();
        idle();
        assertEquals(1000, coins());
        assertEquals("1,000", text(centre, R.id.coins_text));
        assertEquals(View.VISIBLE, task1.findViewById(R.id.cool_down_layout).getVisibility());
        assertEquals(View.GONE, task1.findViewById(R.id.go1).getVisibility());
        // A tap during the cooldown pays nothing.
        task1.performClick();
        idle();
        assertEquals(1000, coins());
        // 21 seconds passes the 20-second cooldown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, task1.findViewById(R.id.go1).getVisibility());
        assertEquals(View.GONE, task1.findViewById(R.id.cool_down_layout).getVisibility());

        // The tips dialog shows only once.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(CoinRewardA.class).setup();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void moreOffersExtendTheExpiryDate() {
        CoinRewardA centre = openCoinCentre();
        // Rows of button id, price and days; the five prices total 66000, so 70000 coins leave
        // 4000.
        int[][] offers = {{R.id.exchange1, 3000, 1}, {R.id.exchange2, 5000, 3},
                {R.id.exchange3, 10000, 7}, {R.id.exchange4, 18000, 15}, {R.id.exchange5, 30000, 30}};
        int coins = 70000;
        // A live pass, so each purchase adds its days exactly to the end and the expiry can be
        // checked for equality.
        long expiry = System.currentTimeMillis() + DAY;
        AppPrefs.putInt("COINS", coins);
        AppPrefs.putLong(EXPIRY, expiry);
        for (int[] offer : offers) {
            // Reopened each time, because a purchase finishes the screen.
            MoreExchangeA more = follow(centre, R.id.more_text, MoreExchangeA.class);
            View item = more.findViewById(offer[0]);
            assertEquals(more.getString(R.string.unblock_day, offer[2]),
                    ((TextView) item.findViewById(R.id.exchange_title)).getText().toString());
            assertTrue(((TextView) item.findViewById(R.id.consume)).getText().toString().contains("" + offer[1]));
            item.performClick();
            assertTrue(more.isFinishing());
            coins -= offer[1];
            expiry += offer[2] * DAY;
            assertEquals(coins, coins());
            assertEquals(expiry, AppPrefs.getLong(EXPIRY, 0));
        }
    }

    @Test
    public void redeemRulesOpenFromTheQuestionMark() {
        GCoinsRedeemRuleA rules = follow(openCoinCentre(), R.id.tishi, GCoinsRedeemRuleA.class);
        assertTrue(showsText(rules.findViewById(android.R.id.content), "Redeem rules"));
    }

    /**
     * Depth-first search; a matching TextView counts only if isShown, which also needs every
     * ancestor visible.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
