/*
 * Runs a coin-prize wheel screen whose spin button spends one stored spin, picks a weighted slot
 * and animates a highlight around eight tiles before paying into the COINS balance shared with
 * GCoinsWheelA. The spin count and coin labels are read back from AppPrefs at creation and on
 * every resume. A native ad is fetched on each start: it is shown at once when AdManager already
 * has one, or later through onAdLoaded once this screen has registered with both ad loaders. The
 * spinning flag blocks a second spin while one runs, and adShown blocks a second ad insertion
 * until the screen stops.
 */
package com.free.vpn.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.loader.AdClickListener;
import app.ads.loader.NativeAdCallback;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.view.AddTimesDialog;
import com.free.vpn.view.EarnRewardDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.secure.proxy.freevpn.R;

import java.util.Random;

/**
 * Eight-slot wheel. The prize slot is drawn as the spin starts, the highlight runs around the
 * ring and stops on it, and the prize is paid when the animation ends. Remaining spins and coins
 * are kept in AppPrefs.
 */
public class FruitWheelA extends BaseActivity implements EarnRewardDialog.RetryListener, NativeAdCallback, AdClickListener {

    private EarnRewardDialog resultDialog;
    private AddTimesDialog rewardDialog;

    /**
     * Index i holds the tile from include_lotteryi; this order has to match prizeValues and the
     * highlight order, or the lit tile and the paid amount would differ.
     */
    private ConstraintLayout[] lotteryItems = new ConstraintLayout[8];
    /**
     * Set when a spin starts and cleared in onAnimationEnd; while it is true the spin button
     * ignores taps.
     */
    private boolean spinning;
    private RelativeLayout adLayout;
    private NativeAdView nativeAdView;
    /**
     * Coins paid per slot, indexed like lotteryItems; slots 4 and 6 pay nothing.
     */
    private int[] prizeValues = {50, 100, 80, 150, 0, 200, 0, 20};
    /**
     * True once an ad view has been inserted; onAdLoaded then leaves it alone, and onStop clears
     * it so the next start can show a fresh ad.
     */
    private boolean adShown;

    /**
     * An old ad view is removed and destroyed before asking AdManager again. If no ad is ready,
     * this screen becomes both loaders' listener and the ad arrives through onAdLoaded.
     */
    private void refreshNativeAd() {
        if (nativeAdView != null) {
            adLayout.removeView(nativeAdView);
            nativeAdView.destroy();
        }

        AnalyticsLogger.logEvent("FruitWheelA_NativeAd_ToShow", null, null);
        if (AdManager.getInstance().ensureNativeLoaded()) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("FruitWheelA_NativeAd_HasAd", null, null);
        } else {
            NativeAdLoader.getInstance().listener = this;
            SecondaryNativeAdLoader.getInstance().listener = this;
            AnalyticsLogger.logEvent("FruitWheelA_NativeAd_NoAd", null, null);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateTimesLeft(int delta) {
        // Defaults to 3 when the key was never written, so a first visit starts with three spins.
        // A delta of 0 only refreshes the label.
        int times = AppPrefs.getInt("FRUIT_WHEEL_LEFT_TIMES", 3);
        times += delta;
        AppPrefs.putInt("FRUIT_WHEEL_LEFT_TIMES", times);

        times = AppPrefs.getInt("FRUIT_WHEEL_LEFT_TIMES", 3);
        // The singular string is used for 1 and below, including 0.
        if (times <= 1) {
            ((TextView) findViewById(R.id.times)).setText(String.format(getString(R.string.time_left), times));
        } else {
            ((TextView) findViewById(R.id.times)).setText(String.format(getString(R.string.times_left), times));
        }
    }

    private void highlightItem(int index) {
        // -1 is the reset value: every tile is dimmed to 0.3 alpha and its shadow hidden.
        if (index == -1) {
            for (int i = 0; i < lotteryItems.length; i++) {
                lotteryItems[i].findViewById(R.id.why).setAlpha(0.3f);
                lotteryItems[i].findViewById(R.id.item_shadow).setVisibility(View.GONE);
            }
            return;
        }
        for (int i = 0; i < lotteryItems.length; i++) {
            // Animated values past 7 wrap round the ring, so 37 lights slot 5 (37 % 8 = 5).
            if (index % 8 == i) {
                lotteryItems[i].findViewById(R.id.why).setAlpha(1f);
                lotteryItems[i].findViewById(R.id.item_shadow).setVisibility(View.VISIBLE);
            } else {
                lotteryItems[i].findViewById(R.id.why).setAlpha(0.3f);
                lotteryItems[i].findViewById(R.id.item_shadow).setVisibility(View.GONE);
            }
        }
    }

    private void showNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            // Registering as click listener lets onAdClicked drop the view after a click.
            NativeAdLoader.getInstance().clickListener = this;
            SecondaryNativeAdLoader.getInstance().clickListener = this;
            adShown = true;
            nativeAdView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.home_nativead_layout_new, null);
            AdViewUtils.populateNativeAdView(nativeAd, nativeAdView);
            // Clearing the container first makes the new ad view its only child.
            adLayout.removeAllViews();
            adLayout.addView(nativeAdView);
            AnalyticsLogger.logEvent("FruitWheelA_NativeAd_ShowAd", null, null);
        }
    }

    private void startSpin() {
        AnalyticsLogger.logEvent("FruitWheelA_Play", null, null);
        spinning = true;

        int prizeIndex = 0;

        // Weighted pick: a roll of 1..100 is mapped by range to a wheel slot
        int value = new Random().nextInt(100) + 1;
        // Odds per slot from these ranges: slot 5 (200) on 11 of 100 rolls, slot 3 (150) on 10,
        // slot 1 (100) on 10, slot 2 (80) on 15, slot 0 (50) on 15, slot 7 (20) on 15 and slot 4
        // (0) on 24; slot 6 is never drawn. For a roll of 62, the 55..69 branch picks slot 2 and
        // pays 80.
        if (value >= 90) {
            prizeIndex = 5;
        } else if (value < 90 && value >= 80) {
            prizeIndex = 3;
        } else if (value < 80 && value >= 70) {
            prizeIndex = 1;
        } else if (value < 70 && value >= 55) {
            prizeIndex = 2;
        } else if (value < 55 && value >= 40) {
            prizeIndex = 0;
        } else if (value < 40 && value >= 25) {
            prizeIndex = 7;
        } else if (value < 25) {
            prizeIndex = 4;
        }

        // The prize is fixed here, before the animation, and captured by the end listener.
        int prize = prizeValues[prizeIndex];

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(4000L);
        // Ends on 32..39, which is four full laps plus the prize slot, where the highlight stops.
        // The value is rounded, so that slot stays lit for the last stretch, not only the end.
        valueAnimator.setFloatValues(0, prizeIndex + 8 * 4);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Example: an animated value of 33.4 rounds to 33, and highlightItem lights slot
                // 33 % 8 = 1.
                int index = Math.round((float) animator.getAnimatedValue());
                highlightItem(index);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // If the screen is closing when the animation ends, the prize is not added and no
                // dialog is shown, though the spin was already taken from the count.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                addCoins(prize);

                // Created once and reused; its listener is this screen, so its retry action comes
                // back to onRetry.
                if (resultDialog == null) {
                    resultDialog = new EarnRewardDialog(FruitWheelA.this);
                    resultDialog.listener = FruitWheelA.this;
                }
                resultDialog.show(prize, FruitWheelA.this);

                highlightItem(-1);
                spinning = false;
            }
        });
        valueAnimator.start();
    }

    private void initViews() {
        adLayout = findViewById(R.id.ad_layout);
        // Delta 0 on both only pulls the stored values into the labels.
        updateTimesLeft(0);
        addCoins(0);

        initLotteryItems();
    }

    private void initLotteryItems() {
        findViewById(R.id.include_lottery0).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg1);
        findViewById(R.id.include_lottery1).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg2);
        findViewById(R.id.include_lottery2).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg3);
        findViewById(R.id.include_lottery3).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg4);
        findViewById(R.id.include_lottery4).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg5);
        findViewById(R.id.include_lottery5).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg6);
        findViewById(R.id.include_lottery6).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg7);
        findViewById(R.id.include_lottery7).findViewById(R.id.item_bg).setBackgroundResource(R.drawable.lucky_item_bg8);

        lotteryItems[0] = findViewById(R.id.include_lottery0);
        lotteryItems[1] = findViewById(R.id.include_lottery1);
        lotteryItems[2] = findViewById(R.id.include_lottery2);
        lotteryItems[3] = findViewById(R.id.include_lottery3);
        lotteryItems[4] = findViewById(R.id.include_lottery4);
        lotteryItems[5] = findViewById(R.id.include_lottery5);
        lotteryItems[6] = findViewById(R.id.include_lottery6);
        lotteryItems[7] = findViewById(R.id.include_lottery7);

        findViewById(R.id.include_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinning) {
                    return;
                }

                // The count drops right after startSpin starts the animation, so a spin is spent
                // when it begins, not when it pays. Out of spins, AddTimesDialog is shown instead,
                // created once with wheelType 2.
                if (AppPrefs.getInt("FRUIT_WHEEL_LEFT_TIMES", 3) > 0) {
                    startSpin();
                    updateTimesLeft(-1);
                } else {
                    if (rewardDialog == null) {
                        rewardDialog = new AddTimesDialog(FruitWheelA.this);
                        rewardDialog.wheelType = 2;
                    }
                    rewardDialog.show(FruitWheelA.this);
                }
            }
        });
    }

    private void addCoins(int coins) {
        // COINS is the same key GCoinsWheelA adds to, so both wheels feed one balance. The label
        // is set from a fresh read after the write.
        int balance = AppPrefs.getInt("COINS", 0);
        balance += coins;
        AppPrefs.putInt("COINS", balance);
        ((TextView) findViewById(R.id.coins)).setText("" + AppPrefs.getInt("COINS", 0));
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdClicked() {
        // The field is set to null so onDestroy does not destroy the same view a second time.
        if (nativeAdView != null) {
            adLayout.removeView(nativeAdView);
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // Ignores the loaded argument and shows whatever AdManager now returns; skipped once an ad
        // is already on screen.
        if (!adShown) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("FruitWheelA_NativeAd_RealTimeAd", null, null);
        }
    }

    @Override
    public void onRetry() {
        // Replays a tap on the spin button, so the spinning guard and the spin count apply as for
        // a real tap.
        findViewById(R.id.include_button).performClick();
    }

    /**
     * Loader listeners are cleared on back press, and at destroy while they are still this
     * screen's. onResume registers them again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        NativeAdLoader.getInstance().listener = null;
        SecondaryNativeAdLoader.getInstance().listener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fruit_wheel_activity);

        AnalyticsLogger.logEvent("FruitWheelA", null, null);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaders outlive this screen, so it lets go of them and of its ad view.
        AdManager.getInstance().releaseNativeListeners(this);
        if (nativeAdView != null) nativeAdView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both labels are reread from AppPrefs each time the screen returns to the front.
        updateTimesLeft(0);
        addCoins(0);

        NativeAdLoader.getInstance().listener = this;
        SecondaryNativeAdLoader.getInstance().listener = this;
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshNativeAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adShown = false;
    }

}
