/*
 * Runs the second coin wheel, where WheelSurfView draws and rotates the wheel while this screen
 * picks the outcome and keeps the counts. The wheel's start callback, onStartClick, spends a
 * stored spin and asks the view to rotate to a weighted slot. When rotation stops, onResult passes
 * back that slot's value as a string, which is parsed, added to the COINS balance shared with
 * FruitWheelA and shown in a dialog. Spins are counted under their own key, apart from the fruit
 * wheel, and the native ad follows the same start, resume and stop steps as FruitWheelA.
 */
package com.free.vpn.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.loader.AdClickListener;
import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.NativeAdCallback;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.view.AddTimesDialog;
import com.free.vpn.view.AnimationCallback;
import com.free.vpn.view.EarnRewardDialog;
import com.free.vpn.view.WheelSurfView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.secure.proxy.freevpn.R;

import java.util.Random;

public class GCoinsWheelA extends BaseActivity implements EarnRewardDialog.RetryListener, NativeAdCallback, AdClickListener {

    private WheelSurfView wheelView;
    private AddTimesDialog rewardDialog;
    private EarnRewardDialog resultDialog;

    private RelativeLayout adLayout;
    private NativeAdView nativeAdView;
    /**
     * Set when an ad view goes in and cleared in onStop, so onAdLoaded adds at most one ad between
     * a start and the next stop.
     */
    private boolean adShown;

    private void initWheel() {
        adLayout = findViewById(R.id.ad_layout);
        updateTimesLeft(0);
        addCoins(0);

        wheelView = findViewById(R.id.wheelSurfView1);
        wheelView.setRotateListener(new AnimationCallback() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

            }

            @Override
            public void onResult(int index, String value) {
                // When the screen is closing as rotation ends, the prize is neither added nor
                // shown.
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                // The amount comes from the wheel's own slot value, not from a table here; a
                // non-numeric string would make Integer.valueOf throw NumberFormatException.
                int prize = Integer.valueOf(value);

                addCoins(prize);

                // Built once and reused; retries from it come back to onRetry.
                if (resultDialog == null) {
                    resultDialog = new EarnRewardDialog(GCoinsWheelA.this);
                    resultDialog.listener = GCoinsWheelA.this;
                }
                resultDialog.show(prize, GCoinsWheelA.this);
            }

            @Override
            public void onStartClick(ImageView startButton) {
                if (AppPrefs.getInt("GCOINS_WHEEL_LEFT_TIMES", 3) > 0) {
                    // Every roll from 1 to 100 falls into one of the branches below, so this
                    // starting 3 is always replaced.
                    int index = 3;

                    // Weighted pick: a roll of 1..100 is mapped by range to a wheel slot
                    int value = new Random().nextInt(100) + 1;
                    // Same ranges as FruitWheelA: slot 5 on 11 of 100 rolls, slots 3 and 1 on 10
                    // each, slots 2, 0 and 7 on 15 each and slot 4 on 24; slot 6 is never drawn. A
                    // roll of 30 falls in 25..39 and picks slot 7.
                    if (value >= 90) {
                        index = 5;
                    } else if (value < 90 && value >= 80) {
                        index = 3;
                    } else if (value < 80 && value >= 70) {
                        index = 1;
                    } else if (value < 70 && value >= 55) {
                        index = 2;
                    } else if (value < 55 && value >= 40) {
                        index = 0;
                    } else if (value < 40 && value >= 25) {
                        index = 7;
                    } else if (value < 25) {
                        index = 4;
                    }
                    wheelView.startRotate(index);

                    // The spin is charged as rotation starts, before any result comes back.
                    updateTimesLeft(-1);

                    AnalyticsLogger.logEvent("GCoinsWheelA_Play", null, null);
                } else {
                    // With no spins left the AddTimesDialog is shown, created once with wheelType
                    // 1 where the fruit wheel uses 2.
                    if (rewardDialog == null) {
                        rewardDialog = new AddTimesDialog(GCoinsWheelA.this);
                        rewardDialog.wheelType = 1;
                    }
                    rewardDialog.show(GCoinsWheelA.this);
                }
            }
        });
    }

    private void addCoins(int coins) {
        int balance = AppPrefs.getInt("COINS", 0);
        balance += coins;
        AppPrefs.putInt("COINS", balance);
        ((TextView) findViewById(R.id.coins)).setText("" + AppPrefs.getInt("COINS", 0));
    }

    private void loadNativeAd() {
        // Any current ad view is dropped first; without a ready ad this screen registers with both
        // loaders and waits for onAdLoaded.
        if (nativeAdView != null) {
            adLayout.removeView(nativeAdView);
            nativeAdView.destroy();
        }

        AnalyticsLogger.logEvent("GCoinsWheelA_NativeAd_ToShow", null, null);
        if (AdManager.getInstance().ensureNativeLoaded()) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("GCoinsWheelA_NativeAd_HasAd", null, null);
        } else {
            NativeAdLoader.getInstance().listener = this;
            SecondaryNativeAdLoader.getInstance().listener = this;
            AnalyticsLogger.logEvent("GCoinsWheelA_NativeAd_NoAd", null, null);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateTimesLeft(int delta) {
        // Stored under GCOINS_WHEEL_LEFT_TIMES with a default of 3; delta 0 only refreshes the
        // label, and 1 or fewer spins use the singular string.
        int times = AppPrefs.getInt("GCOINS_WHEEL_LEFT_TIMES", 3);
        times += delta;
        AppPrefs.putInt("GCOINS_WHEEL_LEFT_TIMES", times);

        times = AppPrefs.getInt("GCOINS_WHEEL_LEFT_TIMES", 3);
        if (times <= 1) {
            ((TextView) findViewById(R.id.times)).setText(String.format(getString(R.string.time_left), times));
        } else {
            ((TextView) findViewById(R.id.times)).setText(String.format(getString(R.string.times_left), times));
        }
    }

    private void showNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            NativeAdLoader.getInstance().clickListener = this;
            SecondaryNativeAdLoader.getInstance().clickListener = this;
            adShown = true;
            nativeAdView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.home_nativead_layout_new, null);
            AdViewUtils.populateNativeAdView(nativeAd, nativeAdView);
            adLayout.removeAllViews();
            adLayout.addView(nativeAdView);
            AnalyticsLogger.logEvent("GCoinsWheelA_NativeAd_ShowAd", null, null);
        }
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdClicked() {
        if (nativeAdView != null) {
            // Nulling the field keeps onDestroy from destroying this view again.
            adLayout.removeView(nativeAdView);
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // Shows AdManager's current ad rather than the argument, and only when no ad is on screen
        // yet.
        if (!adShown) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("GCoinsWheelA_NativeAd_RealTimeAd", null, null);
        }
    }

    @Override
    public void onRetry() {
        if (wheelView != null) {
            // Replays a tap on the wheel's start button, as if the user pressed it again.
            wheelView.startButton.performClick();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        NativeAdLoader.getInstance().listener = null;
        SecondaryNativeAdLoader.getInstance().listener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gconis_wheel_activity);

        AnalyticsLogger.logEvent("GCoinsWheelA", null, null);

        // Interstitial and rewarded ads start loading when the screen is created, before any wheel
        // interaction.
        InterstitialAdLoader.getInstance().load(null, false, false);
        RewardedAdLoader.getInstance().load(null, false, false);

        initWheel();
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

        updateTimesLeft(0);
        addCoins(0);

        NativeAdLoader.getInstance().listener = this;
        SecondaryNativeAdLoader.getInstance().listener = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadNativeAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adShown = false;
    }

}
