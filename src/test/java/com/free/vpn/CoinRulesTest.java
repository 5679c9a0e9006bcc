/*
 * Tests of the coin rules below the screens, reusing CoinCentreTest's day length, expiry key and
 * helpers. exchangeCoinsForDays is checked at each price from an expired pass and from a live one,
 * then with one coin short; isFastServerExpired against stored times; and EarnRewardDialog's
 * button label and bonus for several prizes, with and without a rewarded ad.
 */
package com.free.vpn;

import static com.free.vpn.CoinCentreTest.DAY;
import static com.free.vpn.CoinCentreTest.EXPIRY;
import static com.free.vpn.CoinCentreTest.coins;
import static com.free.vpn.CoinCentreTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.free.vpn.activity.GCoinsRedeemRuleA;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.view.EarnRewardDialog;
import com.google.android.gms.ads.AdRequest;
import com.secure.proxy.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.proxy.apps.AppPrefs;

/** The coin rules: the price table, the pass expiry and the result dialog's bonus. */
@RunWith(RobolectricTestRunner.class)
public class CoinRulesTest {

    @Test
    public void exchangeCoinsForDaysChargesThePriceAndExtendsThePass() {
        // Rows of price and days; 2000 and 3000 both buy one day.
        int[][] table = {{2000, 1}, {3000, 1}, {5000, 3}, {10000, 7}, {18000, 15}, {30000, 30}};
        for (int[] row : table) {
            // An expired pass restarts from now.
            AppPrefs.putInt("COINS", row[0] + 1);
            AppPrefs.putLong(EXPIRY, System.currentTimeMillis() - 1);
            long before = System.currentTimeMillis();
            assertTrue(AppUtils.exchangeCoinsForDays(row[0]));
            long expiry = AppPrefs.getLong(EXPIRY, 0);
            assertTrue(expiry >= before + row[1] * DAY && expiry <= System.currentTimeMillis() + row[1] * DAY);
            assertEquals(1, coins());
            // A live pass is extended from its end.
            AppPrefs.putInt("COINS", row[0]);
            assertTrue(AppUtils.exchangeCoinsForDays(row[0]));
            // Exact: a live pass gains its days on top of its end.
            assertEquals(expiry + row[1] * DAY, AppPrefs.getLong(EXPIRY, 0));
            assertEquals(0, coins());
        }
        // One coin short: false, a toast, and neither balance nor expiry moves.
        AppPrefs.putInt("COINS", 29999);
        long expiry = AppPrefs.getLong(EXPIRY, 0);
        assertFalse(AppUtils.exchangeCoinsForDays(30000));
        assertEquals("Not enough GCoins", ShadowToast.getTextOfLatestToast());
        assertEquals(29999, coins());
        assertEquals(expiry, AppPrefs.getLong(EXPIRY, 0));
    }

    @Test
    public void fastServerExpiresAtTheStoredDate() {
        assertTrue(AppUtils.isFastServerExpired());
        AppPrefs.putLong(EXPIRY, System.currentTimeMillis() + 60000);
        assertFalse(AppUtils.isFastServerExpired());
        // A stored time not later than now counts as expired.
        AppPrefs.putLong(EXPIRY, System.currentTimeMillis());
        assertTrue(AppUtils.isFastServerExpired());
    }

    @Test
    public void earnRewardDialogDoublesAndTriplesThroughAds() {
        Activity activity = Robolectric.buildActivity(GCoinsRedeemRuleA.class).setup().get();
        // Both loaders load and idle fills them, so the dialog has ads to show.
        RewardedAdLoader.getInstance().load(null, false, false);
        InterstitialAdLoader.getInstance().load(null, false, false);
        idle();
        EarnRewardDialog dialog = new EarnRewardDialog(activity);
        // Prize, label, bonus: 150 doubles for +150, 50 triples for +100, 200 gets no bonus.
        getIt(dialog, activity, 150, R.string.double_gcoins, 150);
        getIt(dialog, activity, 50, R.string.triple_gcoins, 100);
        getIt(dialog, activity, 200, R.string.get_it, 0);
        // With no rewarded ad, an interstitial doubles.
        AdRequest.noFill = true;
        // Takes the cached rewarded ad while fills fail, so the refill after it gets nothing and
        // no rewarded ad is left.
        RewardedAdLoader.getInstance().getRewardedAd();
        idle();
        AdRequest.noFill = false;
        getIt(dialog, activity, 80, R.string.double_gcoins, 80);
    }

    /**
     * Shows the dialog, checks the button label, taps it and idles so any ad reward lands, then
     * checks that the balance rose by bonus and the dialog closed.
     */
    private static void getIt(EarnRewardDialog dialog, Activity activity, int prize, int label, int bonus) {
        int before = coins();
        dialog.show(prize, activity);
        TextView button = dialog.dialog.findViewById(R.id.getTextView);
        assertEquals(activity.getString(label), button.getText().toString());
        dialog.dialog.findViewById(R.id.get_it).performClick();
        idle();
        assertEquals(before + bonus, coins());
        assertFalse(dialog.isDialogShowing());
    }
}
