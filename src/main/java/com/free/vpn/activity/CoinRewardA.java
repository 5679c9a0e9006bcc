/*
 * Runs the coin screen, where the user can see a coin balance and fast-server expiry date read
 * from AppPrefs, trade coins for days, watch a rewarded video for 500 coins, or open other game
 * screens. onCreate builds the task rows, starts ad loads and sets up the exchange rows, and
 * onResume reads the balance again. The video task is blocked by a cooldown based on a timestamp
 * in prefs. The timestamp is written only when a reward is earned and is read again by
 * refreshCooldowns once the ad closes. Leaving the screen goes through showInterstitialOrFinish,
 * which finishes either right away or once an interstitial closes.
 */
package com.free.vpn.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.view.CoinsTipsDialog;
import com.free.vpn.view.EarnDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.secure.proxy.freevpn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CoinRewardA extends BaseActivity implements View.OnClickListener {
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the screen closes only through the finish()
        // calls in showInterstitialOrFinish.
        showInterstitialOrFinish();
    }

    private void showInterstitialOrFinish() {
        AnalyticsLogger.logEvent("CoinRewardA_InAd_ToShowAd", null, null);

        // If AdManager reports no interstitial ready, the else branch closes the screen without
        // showing an ad.
        if (AdManager.getInstance().ensureInterstitialLoaded()) {
            InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
            // The callback is attached before show() so that closing the ad, or failing to show
            // it, also finishes this screen; without it the user would return to this screen after
            // the ad.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Ad clicks are counted through AdViewUtils in both the interstitial and the
                    // rewarded callbacks.
                    AdViewUtils.incrementAdClickCount();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // finish is held back until the ad is dismissed, so the ad is shown over this
                    // screen.
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // A failed show still closes the screen, so a back press is never lost.
                    finish();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                }
            });
            interstitialAd.show(this);
            AnalyticsLogger.logEvent("CoinRewardA_InAd_ShowAd", null, null);
        } else {
            finish();
            AnalyticsLogger.logEvent("CoinRewardA_InAd_NoAd", null, null);
        }
    }

    @Override
    public void onClick(View v) {
        // The close button takes the same ad-then-finish path as the back key.
        if (v.getId() == R.id.close) {
            onBackPressed();
        } else if (v.getId() == R.id.more_text || v.getId() == R.id.exchange) {
            Intent intent = new Intent(this, MoreExchangeA.class);
            startActivity(intent);
        } else if (v.getId() == R.id.exchange1) {
            // Trades 2000 coins. A false result leaves the UI and prefs unchanged.
            boolean result = AppUtils.exchangeCoinsForDays(2000);
            if (result) {
                // Marks the one-time offer as used, so setupExchangeViews hides this row when the
                // screen is created again.
                AppPrefs.putBoolean("HAS_EXCHANGE_1_DAY", true);
                findViewById(R.id.exchange1).setVisibility(View.GONE);
                refreshCoinsAndExpiry();
            }
        } else if (v.getId() == R.id.exchange2) {
            // The 3000-coin trade sets no flag, so it stays available after each use.
            boolean result = AppUtils.exchangeCoinsForDays(3000);
            if (result) {
                refreshCoinsAndExpiry();
            }
        } else if (v.getId() == R.id.task1) {
            AnalyticsLogger.logEvent("Task1Click", null, null);

            // videoCoolingDown is set by refreshCooldowns and cleared when its timer ends, so taps
            // during the countdown do nothing and log nothing beyond Task1Click.
            if (videoCoolingDown) {
                return;
            }
            // showRewardedAd checks ensureRewardLoaded again before showing; this check only
            // chooses between the ad and the toast.
            if (AdManager.getInstance().ensureRewardLoaded()) {
                showRewardedAd();

                AnalyticsLogger.logEvent("CoinRewardA_Reward_HasAd", null, null);
            } else {
                Toast.makeText(this, R.string.no_reward_video, Toast.LENGTH_LONG).show();

                AnalyticsLogger.logEvent("CoinRewardA_Reward_NoAd", null, null);
            }
        } else if (v.getId() == R.id.task2) {
            AnalyticsLogger.logEvent("Task2Click", null, null);

            startActivity(new Intent(this, GCoinsWheelA.class));
        } else if (v.getId() == R.id.task3) {
            AnalyticsLogger.logEvent("Task3Click", null, null);

            startActivity(new Intent(this, LuckyWheelA.class));
        } else if (v.getId() == R.id.task4) {
            AnalyticsLogger.logEvent("Task4Click", null, null);

            startActivity(new Intent(this, FruitWheelA.class));
        } else if (v.getId() == R.id.tishi) {
            Intent intent = new Intent(this, GCoinsRedeemRuleA.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coin_reward_activity);

        AnalyticsLogger.logEvent("CoinRewardA", null, null);

        // setupTaskViews runs first, so the ad loads and the cooldown state are in place before
        // any row can be tapped.
        setupTaskViews();
        setupExchangeViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so a balance or expiry changed by the exchange or
        // game screens opened from here is shown.
        refreshCoinsAndExpiry();
    }

    @SuppressLint("StringFormatMatches")
    private void setupExchangeViews() {
        refreshCoinsAndExpiry();

        // The 1-day offer row is shown only until HAS_EXCHANGE_1_DAY is set by a successful
        // 2000-coin trade.
        boolean hasExchange1Day = AppPrefs.getBoolean("HAS_EXCHANGE_1_DAY", false);
        if (hasExchange1Day) {
            findViewById(R.id.exchange1).setVisibility(View.GONE);
        } else {
            findViewById(R.id.exchange1).setVisibility(View.VISIBLE);
            findViewById(R.id.exchange1).findViewById(R.id.new_user_tip).setVisibility(View.VISIBLE);

            // The amount is wrapped in a font tag so Html.fromHtml shows it in a highlight colour
            // inside the translated text.
            String exchange = getString(R.string.consume_gcoins) + " " + "<font color='#FFC400'>" + "2000" + "</font>" + " " + "GCOINS";
            // API 24 and later take a flags argument; older releases only have the one-argument
            // fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) findViewById(R.id.exchange1).findViewById(R.id.consume)).setText(Html.fromHtml(exchange, Html.FROM_HTML_MODE_LEGACY));
            } else {
                ((TextView) findViewById(R.id.exchange1).findViewById(R.id.consume)).setText(Html.fromHtml(exchange));
            }

            ((TextView) findViewById(R.id.exchange1).findViewById(R.id.exchange_title)).setText(String.format(getString(R.string.unblock_day), 1));
        }

        // The 3000-coin row is filled in every time, whatever the flag says.
        String exchange2 = getString(R.string.consume_gcoins) + " " + "<font color='#FFC400'>" + "3000" + "</font>" + " " + "GCOINS";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) findViewById(R.id.exchange2).findViewById(R.id.consume)).setText(Html.fromHtml(exchange2, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) findViewById(R.id.exchange2).findViewById(R.id.consume)).setText(Html.fromHtml(exchange2));
        }
        ((TextView) findViewById(R.id.exchange2).findViewById(R.id.exchange_title)).setText(String.format(getString(R.string.unblock_day), 1));
    }

    private void setupTaskViews() {
        // Starts loading both ad types early, so an ad may be ready by the time of a back press or
        // a tap on task1.
        InterstitialAdLoader.getInstance().load(null, false, false);
        RewardedAdLoader.getInstance().load(null, false, false);

        ((ImageView) findViewById(R.id.task1).findViewById(R.id.coin1)).setImageResource(R.drawable.video);
        ((ImageView) findViewById(R.id.task5).findViewById(R.id.coin1)).setImageResource(R.drawable.image);

        // The task rows share one child layout (coin1, desc, title), so each row gets its own icon
        // and title, and its description is hidden.
        FrameLayout task2 = findViewById(R.id.task2);

        ((ImageView)task2.findViewById(R.id.coin1)).setImageResource(R.drawable.zhuanpan);
        task2.findViewById(R.id.desc).setVisibility(View.GONE);
        ((TextView)task2.findViewById(R.id.title)).setText(R.string.play_gcoins_wheel);

        FrameLayout task3 = findViewById(R.id.task3);
        ((ImageView)task3.findViewById(R.id.coin1)).setImageResource(R.drawable.wheel);
        task3.findViewById(R.id.desc).setVisibility(View.GONE);
        ((TextView)task3.findViewById(R.id.title)).setText(R.string.play_lucky_wheel);

        FrameLayout task4 = findViewById(R.id.task4);
        ((ImageView)task4.findViewById(R.id.coin1)).setImageResource(R.drawable.lottery);
        task4.findViewById(R.id.desc).setVisibility(View.GONE);
        ((TextView)task4.findViewById(R.id.title)).setText(R.string.play_fruit_lottery);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.exchange1).setOnClickListener(this);
        findViewById(R.id.exchange2).setOnClickListener(this);
        findViewById(R.id.exchange).setOnClickListener(this);
        findViewById(R.id.more_text).setOnClickListener(this);
        findViewById(R.id.task1).setOnClickListener(this);
        findViewById(R.id.task2).setOnClickListener(this);
        findViewById(R.id.task3).setOnClickListener(this);
        findViewById(R.id.task4).setOnClickListener(this);
        findViewById(R.id.task5).setOnClickListener(this);
        findViewById(R.id.tishi).setOnClickListener(this);

        // Restores the cooldown display from stored timestamps, so a countdown keeps going after
        // the screen is reopened.
        refreshCooldowns();

        // The tips dialog appears on the first visit only; the flag is saved right after show(),
        // whether or not the user reads it.
        boolean hasShow = AppPrefs.getBoolean("HAS_SHOW_GCOINS_TIPS", false);
        if (!hasShow) {
            CoinsTipsDialog coinsTipsDialog = new CoinsTipsDialog(this);
            coinsTipsDialog.show();
            AppPrefs.putBoolean("HAS_SHOW_GCOINS_TIPS", true);
        }
    }

    private void refreshCoinsAndExpiry() {
        // COINS defaults to 0 when unset, and AppUtils.formatNumber formats the decimal string for
        // display.
        String coin = AppUtils.formatNumber("" + AppPrefs.getInt("COINS", 0));
        ((TextView)findViewById(R.id.coins_text)).setText(coin);

        long value = AppPrefs.getLong("FAST_SERVER_EXPIRED_DATE", 0);
        // A stored 0 means no expiry date has been saved, so the label is hidden entirely.
        if (value == 0) {
            findViewById(R.id.expired).setVisibility(View.GONE);
        } else {
            findViewById(R.id.expired).setVisibility(View.VISIBLE);
            // Once AppUtils reports expiry, the fixed expired text replaces the date.
            boolean pro = AppUtils.isFastServerExpired();
            if (pro) {
                ((TextView)findViewById(R.id.expired)).setText(R.string.expired);
            } else {
                Date date = new Date(AppPrefs.getLong("FAST_SERVER_EXPIRED_DATE", 0));
                // Formats in the device's default locale and time zone, so the shown day can
                // differ by time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String proUntil = sdf.format(date);
                ((TextView)findViewById(R.id.expired)).setText(String.format(getString(R.string.expired_on), proUntil));
            }
        }

    }

    /**
     * Shared between onClick and the video countdown timer; true while the video task must not
     * start.
     */
    private boolean videoCoolingDown;

    // Video task cools down for 20 s and image task for 10 s after their stored base times.
    private void refreshCooldowns() {
        long base = AppPrefs.getLong("VIDEO_COOL_DOWN_BASE", 0);
        // Example: base 1,000,000 and now 1,012,000 give 12,000 ms elapsed, under 20,000, so the
        // task is cooling down and remaining is 1,020,000 − 1,012,000 = 8,000 ms.
        if (base == 0 || System.currentTimeMillis() - base >= (20 * 1000)) {
            videoCoolingDown = false;
            findViewById(R.id.task1).findViewById(R.id.go1).setVisibility(View.VISIBLE);
            findViewById(R.id.task1).findViewById(R.id.cool_down_layout).setVisibility(View.GONE);
        } else {
            videoCoolingDown = true;
            findViewById(R.id.task1).findViewById(R.id.go1).setVisibility(View.GONE);
            findViewById(R.id.task1).findViewById(R.id.cool_down_layout).setVisibility(View.VISIBLE);

            long remaining = (base + (20 * 1000)) - System.currentTimeMillis();
            // Ticks about once a second. onTick truncates to whole seconds, so 7,600 ms left shows
            // as 7.
            new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ((TextView)findViewById(R.id.task1).findViewById(R.id.time)).setText(AppUtils.formatDuration((int) (millisUntilFinished/1000)));
                }

                @Override
                public void onFinish() {
                    // Restores the go button and clears the flag, so task1 taps are accepted
                    // again.
                    findViewById(R.id.task1).findViewById(R.id.go1).setVisibility(View.VISIBLE);
                    findViewById(R.id.task1).findViewById(R.id.cool_down_layout).setVisibility(View.GONE);
                    videoCoolingDown = false;
                }
            }.start();
        }

        // The base variable is reused for task5, which follows the same rule with a 10,000 ms
        // window and has no click-blocking flag.
        base = AppPrefs.getLong("IMAGE_COOL_DOWN_BASE", 0);
        if (base == 0 || System.currentTimeMillis() - base >= (10 * 1000)) {
            findViewById(R.id.task5).findViewById(R.id.go1).setVisibility(View.VISIBLE);
            findViewById(R.id.task5).findViewById(R.id.cool_down_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.task5).findViewById(R.id.go1).setVisibility(View.GONE);
            findViewById(R.id.task5).findViewById(R.id.cool_down_layout).setVisibility(View.VISIBLE);

            long remaining = (base + (10 * 1000)) - System.currentTimeMillis();
            new CountDownTimer(remaining, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ((TextView)findViewById(R.id.task5).findViewById(R.id.time)).setText(AppUtils.formatDuration((int) (millisUntilFinished/1000)));
                }

                @Override
                public void onFinish() {
                    findViewById(R.id.task5).findViewById(R.id.go1).setVisibility(View.VISIBLE);
                    findViewById(R.id.task5).findViewById(R.id.cool_down_layout).setVisibility(View.GONE);
                }
            }.start();
        }
    }

    /**
     * Set by the reward listener and read on dismissal, so coins are paid only after the whole ad
     * has been watched and closed.
     */
    private boolean rewardEarned;
    /**
     * Created on first reward and reused for later rewards while this screen lives.
     */
    private EarnDialog rewardDialog;
    private void showRewardedAd() {
        // Reset before each show so a reward from an earlier viewing is not paid twice.
        rewardEarned = false;

        // The ad object comes from RewardedAdLoader, while readiness is checked through AdManager.
        if (AdManager.getInstance().ensureRewardLoaded()) {
            RewardedAd rewardedAd = RewardedAdLoader.getInstance().getRewardedAd();
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdViewUtils.incrementAdClickCount();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();

                    // Clears the application-wide flag that onAdShowedFullScreenContent set, in
                    // both the earned and not-earned cases.
                    BaseApplication.getInstance().rewardedAdShowing = false;

                    if (rewardEarned) {
                        // Writing the timestamp here starts the 20 s cooldown that the
                        // refreshCooldowns call at the end of this method picks up.
                        AppPrefs.putLong("VIDEO_COOL_DOWN_BASE", System.currentTimeMillis());
                        // Adds 500 coins before the refresh, so the balance shown already includes
                        // them; 500 is also the amount passed to showEarned.
                        AppUtils.addCoins(500);
                        refreshCoinsAndExpiry();

                        if (rewardDialog == null) {
                            rewardDialog = new EarnDialog(CoinRewardA.this);
                            rewardDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                        }
                        rewardDialog.showEarned(500, CoinRewardA.this);
                    } else {
                        // Closing the ad before the reward fires gives only this toast: no coins
                        // and no new cooldown.
                        Toast.makeText(CoinRewardA.this, R.string.video_note, Toast.LENGTH_LONG).show();
                    }

                    // Runs in both branches. When no reward was earned the stored base is
                    // unchanged, so the display only reflects any earlier cooldown.
                    refreshCooldowns();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();

                    BaseApplication.getInstance().rewardedAdShowing = true;
                }
            });
            // The listener only sets the flag; the payout waits for
            // onAdDismissedFullScreenContent.
            rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    rewardEarned = true;
                }
            });
            AnalyticsLogger.logEvent("CoinRewardA_Reward_ShowAd", null, null);
        } else {
            // Reached if the ad stopped being ready between the check in onClick and this check,
            // in which case nothing is shown.
            AnalyticsLogger.logEvent("CoinRewardA_Reward_NoAd", null, null);
        }
    }
}
