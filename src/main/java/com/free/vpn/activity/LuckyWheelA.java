/*
 * Runs a coin-earning prize wheel. While the "LUCKY_WHEEL_LEFT_TIMES" preference shows spins left,
 * each press of the action button starts the wheel and uses up one spin. Four seconds later a
 * weighted segment is picked, the wheel stops there, that segment's coins go into the "COINS"
 * preference and a reward dialog appears; with no spins left the press opens a dialog instead.
 * onStart loads a native ad each time the screen becomes visible, onResume redraws the counters
 * and re-registers for late ads, and onStop clears hasNativeAd so that a later onAdLoaded may show
 * a new ad.
 */
package com.free.vpn.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.free.vpn.view.LuckyMonkeyPanelView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.secure.proxy.freevpn.R;

import java.util.Random;

/**
 * 幸运轮盘
 *
 */
public class LuckyWheelA extends BaseActivity implements EarnRewardDialog.RetryListener, NativeAdCallback, AdClickListener {
    /**
     * Created on the first result and reused. Its retry listener is this activity, so onRetry
     * replays a button press.
     */
    private EarnRewardDialog resultDialog;
    private LuckyMonkeyPanelView wheelView;
    private AddTimesDialog spinLimitDialog;
    /**
     * Coins per wheel segment. The same index goes to wheelView.stopAt() and into this array, so both
     * refer to one segment.
     */
    private int[] prizeValues = new int[]{50, 100, 80, 150, 0, 200, 0, 20};
    private RelativeLayout adLayout;
    private NativeAdView nativeAdView;
    private boolean hasNativeAd;

    /**
     * The caller counts the spin right after this returns, so the counter drops when the wheel
     * starts, not when the prize is paid.
     */
    private void spinWheel() {
        wheelView.startGame();
        wheelView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can fire after the user has left; it then returns early, so no
                // prize is paid and no dialog shown.
                if (isFinishing() || isDestroyed()) return;
                int result = 0;
                // i runs from 1 to 100 and maps to segments: 90–100 gives 5 (11 in 100), 80–89
                // gives 3, 70–79 gives 1, 55–69 gives 2, 40–54 gives 0, 25–39 gives 7 and 1–24
                // gives 4. Segment 6 is never picked. For example, i = 60 gives segment 2, worth
                // 80 coins.
                int i = new Random().nextInt(100) + 1;
                if (i >= 90) {
                    result = 5;
                } else if (i < 90 && i >= 80) {
                    result = 3;
                } else if (i < 80 && i >= 70) {
                    result = 1;
                } else if (i < 70 && i >= 55) {
                    result = 2;
                } else if (i < 55 && i >= 40) {
                    result = 0;
                } else if (i < 40 && i >= 25) {
                    result = 7;
                } else if (i < 25 && i >= 0) {
                    result = 4;
                }
                wheelView.stopAt(result);
                int prizeValue = prizeValues[result];
                addCoins(prizeValue);
                if (resultDialog == null) {
                    resultDialog = new EarnRewardDialog(LuckyWheelA.this);
                    resultDialog.listener = LuckyWheelA.this;
                }
                resultDialog.show(prizeValue, LuckyWheelA.this);
            }
        }, 4000);
    }

    private void initViews() {
        adLayout = findViewById(R.id.ad_layout);
        // Passing 0 to both only redraws the stored spin count and coin total.
        updateTimesLeft(0);
        addCoins(0);
        initSpinButton();
    }

    private void initSpinButton() {
        wheelView = findViewById(R.id.wheelSurfView1);
        findViewById(R.id.btn_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while wheelView.isGameRunning() is true.
                if (wheelView.isGameRunning()) {
                    return;
                }
                // The default of 3 applies until the preference is first written. This check keeps
                // the button from taking the stored count below 0.
                if (AppPrefs.getInt("LUCKY_WHEEL_LEFT_TIMES", 3) > 0) {
                    AnalyticsLogger.logEvent("LuckyWheelA_Play", null, null);
                    spinWheel();
                    updateTimesLeft(-1);
                } else {
                    if (spinLimitDialog == null) {
                        spinLimitDialog = new AddTimesDialog(LuckyWheelA.this);
                        spinLimitDialog.wheelType = 3;
                    }
                    spinLimitDialog.show(LuckyWheelA.this);
                }
            }
        });
    }

    /**
     * Adds to the stored total, then shows the value read back from preferences, so addCoins(0)
     * just refreshes the display.
     */
    private void addCoins(int coinsEarned) {
        int coins = AppPrefs.getInt("COINS", 0);
        coins += coinsEarned;
        AppPrefs.putInt("COINS", coins);
        ((TextView) findViewById(R.id.coins)).setText(AppPrefs.getInt("COINS", 0) + "");
    }

    @Override
    public void onRetry() {
        // Replaying the click runs the same checks: a retry with no spins left opens the add-times
        // dialog, and one made during a spin is ignored.
        findViewById(R.id.btn_action).performClick();
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the screen, then both loaders drop this activity as
        // listener.
        super.onBackPressed();
        NativeAdLoader.getInstance().listener = null;
        SecondaryNativeAdLoader.getInstance().listener = null;
    }

    private void loadNativeAd() {
        // The previous ad view is removed and destroyed before a new request, since onStart runs
        // each time the screen returns.
        if (nativeAdView != null) {
            adLayout.removeView(nativeAdView);
            nativeAdView.destroy();
        }
        AnalyticsLogger.logEvent("LuckyWheelA_NativeAd_ToShow", null, null);
        if (AdManager.getInstance().ensureNativeLoaded()) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("LuckyWheelA_NativeAd_HasAd", null, null);
        } else {
            NativeAdLoader.getInstance().listener = this;
            SecondaryNativeAdLoader.getInstance().listener = this;
            AnalyticsLogger.logEvent("LuckyWheelA_NativeAd_NoAd", null, null);
        }
    }

    private void showNativeAd(NativeAd nativeAd) {
        if (nativeAd != null) {
            NativeAdLoader.getInstance().clickListener = this;
            SecondaryNativeAdLoader.getInstance().clickListener = this;
            hasNativeAd = true;
            nativeAdView = (NativeAdView) LayoutInflater
                    .from(LuckyWheelA.this)
                    .inflate(R.layout.home_nativead_layout_new, null);
            AdViewUtils.populateNativeAdView(nativeAd, nativeAdView);
            adLayout.removeAllViews();
            adLayout.addView(nativeAdView);
            AnalyticsLogger.logEvent("LuckyWheelA_NativeAd_ShowAd", null, null);
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateTimesLeft(int delta) {
        int times = AppPrefs.getInt("LUCKY_WHEEL_LEFT_TIMES", 3);
        times += delta;
        AppPrefs.putInt("LUCKY_WHEEL_LEFT_TIMES", times);
        times = AppPrefs.getInt("LUCKY_WHEEL_LEFT_TIMES", 3);
        if (times <= 1) {
            ((TextView) findViewById(R.id.times)).setText(String.format(getString(R.string.time_left), times));
        } else {
            ((TextView) findViewById(R.id.times)).setText(String.format(getString(R.string.times_left), times));
        }
    }

    @Override
    public void onAdFailed() {

    }

    @Override
    public void onAdLoaded(NativeAd nativeAd) {
        // The ad passed in is not used. AdManager's current ad is shown, and only if none has been
        // shown since the last onStop.
        if (!hasNativeAd) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("LuckyWheelA_NativeAd_RealTimeAd", null, null);
        }
    }

    @Override
    public void onAdClicked() {
        if (nativeAdView != null) {
            // The view is taken off and destroyed after a click. Nulling it keeps onDestroy and
            // the next loadNativeAd from destroying it again.
            adLayout.removeView(nativeAdView);
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lucky_wheel_activity);
        AnalyticsLogger.logEvent("LuckyWheelA", null, null);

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
        // Counters are redrawn from preferences each time the screen comes back, and both loaders
        // point at this activity again because onBackPressed clears them.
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
        // Cleared so that once the screen returns, an ad arriving through onAdLoaded can be shown
        // again.
        hasNativeAd = false;
    }
}
