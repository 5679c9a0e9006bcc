/*
 * Opens each wheel activity from its coin-centre task and runs it through playOut, which spends
 * the three starting spins, checks each result dialog's prize against SLOTS and the coin balance,
 * then refills spins through the add-times dialog. The CoinCentreTest helpers open the centre,
 * follow a task to its activity and read coins and view text. The coin wheel also derives the
 * prize from the disc's rotation, and the fruit lottery spins three more times in 10 ms frame
 * steps.
 */
package com.free.vpn;

import static com.free.vpn.CoinCentreTest.coins;
import static com.free.vpn.CoinCentreTest.follow;
import static com.free.vpn.CoinCentreTest.idle;
import static com.free.vpn.CoinCentreTest.openCoinCentre;
import static com.free.vpn.CoinCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.vpn.activity.FruitWheelA;
import com.free.vpn.activity.GCoinsWheelA;
import com.free.vpn.activity.LuckyWheelA;
import com.free.vpn.view.WheelSurfView;
import com.secure.proxy.freevpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.IntSupplier;

import app.proxy.apps.AppPrefs;

/**
 * Each wheel opened from its coin-centre task. The prize is random, so each spin is
 * checked by relation: the coins added are the prize the result dialog shows (and, for the coin
 * wheel, the label of the slot under the pointer; for the fruit lottery, the slot lit last).
 */
@RunWith(RobolectricTestRunner.class)
public class WheelsTest {
    // The slot labels WheelSurfView draws, clockwise from the top.
    private static final int[] SLOTS = {50, 100, 80, 150, 0, 200, 0, 20};

    @Test
    public void coinWheel() {
        GCoinsWheelA wheel = follow(openCoinCentre(), R.id.task2, GCoinsWheelA.class);
        WheelSurfView surf = wheel.findViewById(R.id.wheelSurfView1);
        View disc = surf.getChildAt(0);
        // The slot under the top pointer is the one at (360 − rotation mod 360) mod 360, at 45°
        // per slot: a rotation of 405 gives 315 / 45 = 7, label 20, and a rotation of 10 gives 350
        // / 45 = 7.78, which rounds to 8, and % 8 wraps that to slot 0, label 50.
        playOut(wheel, surf.startButton, "GCOINS_WHEEL_LEFT_TIMES", R.string.add_time5_for_gcoins_wheel,
                () -> SLOTS[Math.round((360 - disc.getRotation() % 360) % 360 / 45) % 8]);
    }

    @Test
    public void luckyWheel() {
        LuckyWheelA wheel = follow(openCoinCentre(), R.id.task3, LuckyWheelA.class);
        playOut(wheel, wheel.findViewById(R.id.btn_action), "LUCKY_WHEEL_LEFT_TIMES",
                R.string.add_time5_for_luck_wheel, null);
    }

    @Test
    public void fruitLottery() {
        FruitWheelA wheel = follow(openCoinCentre(), R.id.task4, FruitWheelA.class);
        playOut(wheel, wheel.findViewById(R.id.include_button), "FRUIT_WHEEL_LEFT_TIMES",
                R.string.add_time5_for_friut_wheel, null);

        // The prize is the slot the highlight stops on, the last one lit before all dim. Frames now
        // follow the clock, so each step shows one moment of the spin.
        ShadowChoreographer.setPaused(true);
        // playOut left six spins, enough for these three.
        for (int spin = 0; spin < 3; spin++) {
            int before = coins();
            int stoppedOn = -1;
            wheel.findViewById(R.id.include_button).performClick();
            // Stops once a slot has been seen lit and none is lit any more, or after 5 s, so
            // stoppedOn ends as the last slot lit.
            for (int ms = 0; ms < 5000 && (stoppedOn < 0 || litSlot(wheel) >= 0); ms += 10) {
                if (litSlot(wheel) >= 0) {
                    stoppedOn = litSlot(wheel);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            // If nothing lit within 5 s, stoppedOn stays -1 and SLOTS[-1] throws, failing the
            // test.
            assertEquals(before + SLOTS[stoppedOn], coins());
        }
    }

    /**
     * Returns the index of the first cell whose item_shadow is visible, or -1 if none is, in the
     * order fruitLottery uses to index SLOTS.
     */
    private static int litSlot(Activity wheel) {
        int[] slots = {R.id.include_lottery0, R.id.include_lottery1, R.id.include_lottery2, R.id.include_lottery3,
                R.id.include_lottery4, R.id.include_lottery5, R.id.include_lottery6, R.id.include_lottery7};
        for (int i = 0; i < 8; i++) {
            if (wheel.findViewById(slots[i]).findViewById(R.id.item_shadow).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Spends the three spins, then adds spins through AddTimesDialog: +1 by interstitial, +5 by
     * rewarded ad.
     */
    private static void playOut(Activity wheel, View start, String counter, int addedFive,
                                IntSupplier slotPrize) {
        // Every read below passes 3 as the default, so a counter that was never written counts as
        // three spins.
        assertEquals(wheel.getString(R.string.times_left, 3), text(wheel, R.id.times));
        for (int left = 2; left >= 0; left--) {
            int before = coins();
            start.performClick();
            // The stored count drops on the click, before the spin ends.
            assertEquals(left, AppPrefs.getInt(counter, 3));
            // Five seconds of looper time let the spin finish and show its result dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Dialog result = ShadowDialog.getLatestDialog();
            assertTrue(result.isShowing());
            int prize = Integer.parseInt(((TextView) result.findViewById(R.id.eran_title)).getText().toString());
            // The lucky wheel and the fruit lottery pass no slotPrize, so for them only membership
            // in SLOTS and the coin gain are checked.
            assertTrue(contains(SLOTS, prize));
            if (slotPrize != null) {
                assertEquals(slotPrize.getAsInt(), prize);
            }
            assertEquals(before + prize, coins());
            assertEquals("" + coins(), text(wheel, R.id.coins));
            result.dismiss();
        }
        assertEquals(wheel.getString(R.string.time_left, 0), text(wheel, R.id.times));

        // With no spins left, the click opens the add-times dialog.
        start.performClick();
        idle();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add.isShowing());
        add.findViewById(R.id.time1).performClick();
        idle();
        // The count goes from 0 to 1, then 6 after time5, so the two grants add up.
        assertEquals(1, AppPrefs.getInt(counter, 3));
        add.findViewById(R.id.time5).performClick();
        idle();
        assertEquals(6, AppPrefs.getInt(counter, 3));
        assertEquals(wheel.getString(addedFive), ShadowToast.getTextOfLatestToast());
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
