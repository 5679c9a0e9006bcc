/*
 * Shows the report screen after a connection: the server flag and label, the connection time, the
 * coin balance, a five-star rating row, a native ad slot and four action tiles. onCreate sets up
 * the views, then fills or waits for the native ad, then starts the star sweep. If no native ad is
 * ready, the screen registers on both native loaders and onAdLoaded fills the slot later. A pulse
 * highlight moves over the tiles in a fixed order as each one is tapped. Back and close both go
 * through showExitAd, which can put an interstitial in front before the screen finishes.
 */
package com.free.vpn.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ads.loader.AdClickListener;
import app.ads.loader.NativeAdCallback;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseActivity;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.AnalyticsLogger;
import com.free.vpn.utils.AppUtils;
import com.free.vpn.utils.DrawableUtils;
import com.free.vpn.utils.ServerProfile;
import com.free.vpn.utils.VpnController;
import com.free.vpn.view.EarnDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.secure.proxy.freevpn.R;

import java.util.Random;

/**
 * Acts as the native-load callback, the click handler for the stars and the speed and IP tiles,
 * and the native-ad click listener that takes the ad down after a click.
 */
public class ConReportA extends BaseActivity implements NativeAdCallback, View.OnClickListener, AdClickListener {

    private ImageView star1, star2, star3, star4, star5;
    /**
     * Read from the "hasShowAd" intent extra in initViews; when true, showExitAd skips the
     * interstitial and finishes at once.
     */
    private boolean hasShownAd;
    /**
     * Reset in loadNativeAd and set in showNativeAd; onAdLoaded checks it so a late load fills the
     * slot once at most.
     */
    private boolean nativeAdShown;
    /**
     * The inflated ad view now in ad_layout; cleared after an ad click and destroyed in onDestroy.
     */
    private NativeAdView nativeAdView;
    private ImageView closeButton;
    /**
     * Built on the first earned reward and reused for later ones.
     */
    private EarnDialog rewardDialog;

    /**
     * This flag and the three below decide which tile updateHighlight pulses; once set they stay
     * true for the life of the screen.
     */
    private boolean coinsItemClicked = false;
    private boolean videoRewardClicked = false;
    private boolean speedItemClicked = false;  // 测速元素点击标志
    private boolean ipItemClicked = false;     // IP元素点击标志
    /**
     * The tile that is pulsing now, kept so the next updateHighlight can undo its scale, alpha and
     * background.
     */
    private View highlightedView = null;

    /**
     * Repeats forever on highlightedView, so it must be cancelled before another tile starts or
     * the old one would keep pulsing.
     */
    AnimatorSet pulseAnimator;

    /**
     * Cleared before each rewarded show and set by the reward listener; read when the ad is
     * dismissed to choose between coins and a note.
     */
    private boolean rewardEarned;
    /**
     * Once a star is tapped this turns true, and every pending sweep step stops at its next
     * animation end.
     */
    private boolean rated;

    /**
     * Finishes at once when an ad was already shown, the "CON_REPORT_IN_AD" pref is off,
     * AdViewUtils.canShowAd refuses, or the user is VIP, logging the Dissatisfied event. Otherwise
     * it shows a loaded interstitial and finishes only when the ad is dismissed or fails to show.
     */
    private void showExitAd() {
        if (hasShownAd || !AppPrefs.getBoolean("CON_REPORT_IN_AD", true) || !AdViewUtils.canShowAd() || AppPrefs.getBoolean("is_vip", false)) {
            AnalyticsLogger.logEvent("ConReportA_InBack_Dissatisfied", null, null);
            finish();
            return;
        }

        // A true result is taken to mean getInterstitialAd returns a ready ad.
        if (AdManager.getInstance().ensureInterstitialLoaded()) {
            InterstitialAd ad = AdManager.getInstance().getInterstitialAd();
            // The callback is set before show so the finish hooks are in place by the time the ad
            // can close.
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Interstitial clicks feed the same AdViewUtils counter as rewarded clicks.
                    AdViewUtils.incrementAdClickCount();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    finish();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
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
            ad.show(this);
            AnalyticsLogger.logEvent("ConReportA_InBack_ShowAd", null, null);
        } else {
            AnalyticsLogger.logEvent("ConReportA_InBack_NoAd", null, null);
            finish();
        }
    }

    /**
     * Binds the server info before the VIP check, so VIP users get the label and flag but no ad. A
     * ready ad is shown now; otherwise both loaders get this screen as listener and onAdLoaded
     * shows the ad when one arrives.
     */
    private void loadNativeAd() {
        bindServerInfo();
        nativeAdShown = false;

        if(AppPrefs.getBoolean("is_vip", false))
            return;

        if (AppPrefs.getBoolean("CON_REPORT_NA_AD", true) && AdViewUtils.canShowAd()) {
            if (AdManager.getInstance().ensureNativeLoaded()) {
                showNativeAd(AdManager.getInstance().getNativeAd());
                AnalyticsLogger.logEvent("ConReportA_NativeHasAd", null, null);
            } else {
                // Both loaders are wired because either of them may be the one that delivers the
                // ad.
                NativeAdLoader.getInstance().listener = this;
                SecondaryNativeAdLoader.getInstance().listener = this;

                AnalyticsLogger.logEvent("ConReportA_NativeNoAd", null, null);
            }
        }
    }

    /**
     * Looks up a flag drawable by the profile's country code. It falls back to icon_default when
     * none exists or when the profile carries the default server name.
     */
    private void bindServerInfo() {
        ImageView flagImage = findViewById(R.id.server_icon);
        Drawable drawable = DrawableUtils.getCountryBackground(this, VpnController.getInstance().getProfile().countryCode);
        if (drawable == null || VpnController.getInstance().getProfile().name.equals(BaseApplication.getInstance().getString(R.string.server_name_default))) {
            drawable = DrawableUtils.getDrawableById(this, R.drawable.icon_default);
            flagImage.setImageDrawable(drawable);
        } else {
            flagImage.setImageDrawable(drawable);
        }

        // The tags are chosen in the order fast, VIP, bonus extra, and only the first that matches
        // is added. For example, a profile with both fast and vip set gets "name - fast" in red
        // and no VIP tag.
        ServerProfile profile = VpnController.getInstance().getProfile();
        String countryName = profile.name;
        if (profile.fast) {
            countryName += " - <font color='#EF5350'>" + getString(R.string.fast) + "</font>";
        } else if (profile.vip) {
            countryName += " - <font color='#FFC400'>VIP</font>";
        } else if (getIntent().getBooleanExtra("bonus", false)) {
            countryName += " - <font color='#EF5350'>" + getString(R.string.bonus_text) + "</font>";
        }
        // The two-argument Html.fromHtml exists from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            ((TextView) findViewById(R.id.country_name)).setText(Html.fromHtml(countryName, Html.FROM_HTML_MODE_LEGACY));
        else
            ((TextView) findViewById(R.id.country_name)).setText(Html.fromHtml(countryName));

        // The time extra is set only when non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("time")))
            ((TextView) findViewById(R.id.time)).setText(getIntent().getStringExtra("time"));
    }

    /**
     * Gathers the exit flag, the close button and the star views that animateStar needs, then
     * wires the tiles and the coin views. The stars get no click listener here; animateStar adds
     * one 1400 ms after the sweep starts.
     */
    private void initViews() {
        hasShownAd = getIntent().getBooleanExtra("hasShowAd", false);
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitAd(); // 显示默认广告
                finish(); // 退出 Activity

            }
        });

        star1 = findViewById(R.id.iv_score1);
        star2 = findViewById(R.id.iv_score2);
        star3 = findViewById(R.id.iv_score3);
        star4 = findViewById(R.id.iv_score4);
        star5 = findViewById(R.id.iv_score5);

        initItemViews();
        // Adding zero writes back the same total and refreshes the display.
        addCoins(0);

        findViewById(R.id.ip_item).setOnClickListener(this);
        findViewById(R.id.speed_item).setOnClickListener(this);

        // Tapping the balance text or the coin image opens the coin screen but does not count as a
        // coins_item tap, so the highlight does not move.
        findViewById(R.id.coins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConReportA.this, CoinRewardA.class);
                startActivity(intent);
                AnalyticsLogger.logEvent("ConReportA_CoinsImageClick", null, null);
            }
        });
        findViewById(R.id.coins_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConReportA.this, CoinRewardA.class);
                startActivity(intent);
                AnalyticsLogger.logEvent("ConReportA_CoinsImageClick", null, null);
            }
        });

        // 初始高亮刷币元素
        updateHighlight();

    }

    /**
     * Reads "COINS" (default 0), adds num, stores it, then shows the stored value. For example,
     * with 150 stored and num 0 it writes 150 and shows "150".
     */
    private void addCoins(int num) {
        AppPrefs.putInt("COINS", AppPrefs.getInt("COINS", 0) + num);
        ((TextView) findViewById(R.id.coins)).setText("" + AppPrefs.getInt("COINS", 0));
    }

    private void initItemViews() {
        findViewById(R.id.coins_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConReportA.this, CoinRewardA.class);
                startActivity(intent);
                // 标记刷币元素被点击
                coinsItemClicked = true;
                updateHighlight(); // 更新高亮
                AnalyticsLogger.logEvent("ConReportA_CoinsItemClick", null, null);
            }
        });
        // desc is looked up inside video_item, since the tiles appear to share child ids.
        TextView desc = findViewById(R.id.video_item).findViewById(R.id.desc);
        desc.setText(R.string.random_get);

        findViewById(R.id.video_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile counts as clicked whether or not a video was ready, so the highlight
                // moves to the coins tile even after the no-video toast.
                if (AdManager.getInstance().ensureRewardLoaded()) {
                    showRewardAd();
                    AnalyticsLogger.logEvent("ConReportA_RewardShowAd", null, null);
                } else {
                    AnalyticsLogger.logEvent("ConReportA_RewardNoAd", null, null);
                    Toast.makeText(ConReportA.this, R.string.no_reward_video, Toast.LENGTH_LONG).show();
                }
                // 标记视频奖励插卡被点击
                videoRewardClicked = true;
                updateHighlight(); // 更新高亮
                AnalyticsLogger.logEvent("ConReportA_VideoItemClick", null, null);
            }
        });
    }

    /**
     * A null ad returns early and leaves nativeAdShown false, so a later onAdLoaded can still fill
     * the slot. Otherwise it registers for ad clicks on both loaders and inflates a new ad view.
     * The new view takes the place of whatever ad_layout held.
     */
    private void showNativeAd(NativeAd ad) {
        if (ad == null) return;

        // 设置点击事件
        NativeAdLoader.getInstance().clickListener = this;
        SecondaryNativeAdLoader.getInstance().clickListener = this;

        nativeAdShown = true;

        NativeAdView adView = (NativeAdView) LayoutInflater.from(this).inflate(R.layout.ip_check_nativead_layout, null);
        AdViewUtils.populateNativeAdView(ad, adView);
        this.nativeAdView = adView;
        RelativeLayout layout = findViewById(R.id.ad_layout);
        // Clearing first keeps a second ad from stacking under the first.
        layout.removeAllViews();
        layout.addView(adView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // 显示广告容器
        layout.setVisibility(View.VISIBLE);

        AnalyticsLogger.logEvent("ConReportA_NativeShowAd", null, null);
    }

    /**
     * Clears rewardEarned, then shows the rewarded ad from RewardedAdLoader once AdManager
     * confirms one is loaded. Coins are granted only on dismiss, after the ad has closed. The
     * application's rewardedAdShowing flag is set on show and cleared on dismiss.
     */
    private void showRewardAd() {
        rewardEarned = false;
        if (AdManager.getInstance().ensureRewardLoaded()) {
            RewardedAd ad = RewardedAdLoader.getInstance().getRewardedAd();
            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdViewUtils.incrementAdClickCount();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    BaseApplication.getInstance().rewardedAdShowing = false;
                    if (rewardEarned) {
                        // nextInt(600) returns 0 to 599, so the grant ranges from 200 to 799
                        // coins; a draw of 0 gives 200 and a draw of 599 gives 799.
                        int coin = new Random().nextInt(600) + 200;
                        AppUtils.addCoins(coin);
                        if (rewardDialog == null) {
                            rewardDialog = new EarnDialog(ConReportA.this);
                            rewardDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                        }
                        // The dialog is told the amount; the balance text on this screen is
                        // refreshed by onResume.
                        rewardDialog.showEarned(coin, ConReportA.this);
                    } else
                        Toast.makeText(ConReportA.this, R.string.video_note, Toast.LENGTH_LONG).show();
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
            // The listener only records that the reward was earned; the dismiss callback acts on
            // that record.
            ad.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    rewardEarned = true;
                }
            });
        }
    }

    /**
     * With clickManually false, each star's animation end lights and animates the next star. After
     * star5, all five go grey, so the intro sweep runs once. A rating by the user ends the sweep,
     * so the rating stays.
     */
    private void animateStar(final ImageView star, final boolean clickManually) {
        // Every call lights star1, so it stays lit during the sweep until star5's end turns all
        // five grey.
        star1.setImageResource(R.drawable.vpn_star_yellow);
        // Set before the animation starts so sweep steps already queued see it at their next end
        // callback and stop.
        if (clickManually) rated = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.star_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each sweep end lights the next star and recurses on it; for example, the end of
                // star3 lights star4 and animates star4.
                int id = star.getId();
                if (!clickManually && !rated) {
                    if (id == R.id.iv_score1) {
                        star2.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star2, false);
                    } else if (id == R.id.iv_score2) {
                        star3.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star3, false);
                    } else if (id == R.id.iv_score3) {
                        star4.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star4, false);
                    } else if (id == R.id.iv_score4) {
                        star5.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star5, false);
                    } else if (id == R.id.iv_score5) {
                        star1.setImageResource(R.drawable.vpn_star_grey);
                        star2.setImageResource(R.drawable.vpn_star_grey);
                        star3.setImageResource(R.drawable.vpn_star_grey);
                        star4.setImageResource(R.drawable.vpn_star_grey);
                        star5.setImageResource(R.drawable.vpn_star_grey);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 设置一个延迟来添加点击事件
        closeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!clickManually) {
                    star1.setOnClickListener(ConReportA.this);
                    star2.setOnClickListener(ConReportA.this);
                    star3.setOnClickListener(ConReportA.this);
                    star4.setOnClickListener(ConReportA.this);
                    star5.setOnClickListener(ConReportA.this);

                }
            }
        }, 1400);

        // The listener is attached first so no end callback is missed.
        star.startAnimation(animation);
    }

    /**
     * Cancels the current pulse and resets its tile, then picks the first unclicked tile in the
     * order video, coins, speed, IP. It shows that tile's bg child if there is one and pulses it
     * forever with 800 ms cycles down to 0.9 scale and 0.8 alpha. For example, after video and
     * coins are tapped, speed_item pulses; after all four, nothing does.
     */
    private void updateHighlight() {
        // 首先停止所有动画
        if (pulseAnimator != null) {
            // Cancelling leaves the view at whatever scale and alpha the pulse had reached, which
            // is why clearHighlight resets them.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }

        // 如果有之前高亮的视图，先清除其高亮效果
        if (highlightedView != null) {
            clearHighlight(highlightedView);
            highlightedView = null;
        }

        // 确定当前应该高亮的视图
        View viewToHighlight = null;

        if (!videoRewardClicked) {
            // 第一个参与点击的是视频奖励插卡部分
            viewToHighlight = findViewById(R.id.video_item);
        } else if (!coinsItemClicked) {
            // 第二个参与点击的是刷币元素部分
            viewToHighlight = findViewById(R.id.coins_item);
        } else if (!speedItemClicked) {
            // 第三个参与点击的是测速元素部分
            viewToHighlight = findViewById(R.id.speed_item);
        } else if (!ipItemClicked) {
            // 第四个参与点击的是IP元素部分
            viewToHighlight = findViewById(R.id.ip_item);
        }

        // 只应用一个高亮效果
        if (viewToHighlight != null) {
            highlightedView = viewToHighlight;
            // 应用高亮效果
            {
                if (viewToHighlight.findViewById(R.id.bg) != null)
                    viewToHighlight.findViewById(R.id.bg).setVisibility(View.VISIBLE);
                // 创建脉冲缩放动画
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(viewToHighlight, "scaleX", 1.0f, 0.9f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(viewToHighlight, "scaleY", 1.0f, 0.9f, 1.0f);

                // 添加透明度动画
                ObjectAnimator alpha = ObjectAnimator.ofFloat(viewToHighlight, "alpha", 1.0f, 0.8f, 1.0f);

                // 设置动画持续时间和重复次数
                scaleX.setDuration(800);
                scaleY.setDuration(800);
                alpha.setDuration(800);
                scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                alpha.setRepeatCount(ObjectAnimator.INFINITE);

                // 创建动画集合并设置插值器
                pulseAnimator = new AnimatorSet();
                // The set's interpolator is applied to each of its child animators.
                pulseAnimator.setInterpolator(new DecelerateInterpolator());

                pulseAnimator.play(scaleX).with(scaleY).with(alpha);

                // 启动动画
                pulseAnimator.start();
            }
        }
    }

    // 清除高亮效果的辅助方法
    private void clearHighlight(View view) {
        // 重置缩放动画属性
        ObjectAnimator resetScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.0f, 1.0f);
        ObjectAnimator resetScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.0f, 1.0f);

        resetScaleX.setDuration(100);
        resetScaleY.setDuration(100);

        // 重置透明度
        view.setAlpha(1.0f);

        // 应用重置动画
        AnimatorSet resetAnimSet = new AnimatorSet();
        resetAnimSet.setInterpolator(new DecelerateInterpolator());
        resetAnimSet.play(resetScaleX).with(resetScaleY);
        resetAnimSet.start();

        // 恢复原始背景
        {
            // Undoes the VISIBLE set on bg when the tile was highlighted.
            if (view.findViewById(R.id.bg) != null)
                view.findViewById(R.id.bg).setVisibility(View.GONE);
        }
    }

    /**
     * After a native ad click the slot is emptied, hidden and its view destroyed. nativeAdShown
     * stays true, so a later onAdLoaded does not refill it.
     */
    @Override
    public void onAdClicked() {
        if (nativeAdView != null) {
            RelativeLayout layout = findViewById(R.id.ad_layout);
            layout.removeAllViews();
            findViewById(R.id.ad_layout).setVisibility(View.GONE);

            // 清理旧的广告
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    /**
     * A failed load leaves the slot as it is.
     */
    @Override
    public void onAdFailed() {
    }

    /**
     * The ad handed in is ignored; the ad is fetched from AdManager instead.
     */
    @Override
    public void onAdLoaded(NativeAd ad) {
        if (!nativeAdShown) {
            showNativeAd(AdManager.getInstance().getNativeAd());
            AnalyticsLogger.logEvent("ConReportA_NativeRealTimeAd", null, null);
        }
    }

    /**
     * Detaches the load listeners so a late native load no longer reaches a screen that is
     * closing; the click listeners set in showNativeAd remain.
     */
    @Override
    public void onBackPressed() {
        // 清理所有监听器
        NativeAdLoader.getInstance().listener = null;
        SecondaryNativeAdLoader.getInstance().listener = null;
        
        // 显示广告并处理退出逻辑
        showExitAd();
        
        // 不要调用 super.onBackPressed()，因为 showExitAd() 中会处理退出
    }

    /**
     * A star tap lights stars one to N, greys the rest and animates star N as a manual tap, which
     * ends the sweep. Stars one to four show a thanks toast; star five instead stores "fivestar"
     * and opens the store page. The speed and IP tiles mark themselves clicked, move the highlight
     * and open their screens.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_score1) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_grey);
            star3.setImageResource(R.drawable.vpn_star_grey);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);

            animateStar(star1, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();

        } else if (id == R.id.iv_score2) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_grey);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);
            animateStar(star2, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();

        } else if (id == R.id.iv_score3) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);
            animateStar(star3, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.iv_score4) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_yellow);
            star5.setImageResource(R.drawable.vpn_star_grey);

            animateStar(star4, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.iv_score5) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_yellow);
            star5.setImageResource(R.drawable.vpn_star_yellow);
            animateStar(star5, true);
            AppPrefs.putBoolean("fivestar", true);
            AppUtils.openAppStorePage();
        } else if (id == R.id.speed_item) {
            speedItemClicked = true;
            updateHighlight();
            Intent intent = new Intent(ConReportA.this, SpeedTestActivity.class);
            startActivity(intent);
            AnalyticsLogger.logEvent("ConReportA_SpeedItemClick", null, null);
        } else if (id == R.id.ip_item) {
            ipItemClicked = true;
            updateHighlight();
            Intent intent = new Intent(ConReportA.this, IpA.class);
            startActivity(intent);
            AnalyticsLogger.logEvent("ConReportA_IpItemClick", null, null);

        }
    }

    /**
     * initViews must run before animateStar, which uses the star and close views it finds, and
     * both need the layout set just above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.con_report_activity);
        AnalyticsLogger.logEvent("ConReportA", null, null);
        initViews();
        loadNativeAd();

        // Starts the one-time intro sweep at star1 and schedules the star click listeners for 1400
        // ms later.
        animateStar(star1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loaders outlive this screen, so it lets go of them and of its ad view.
        AdManager.getInstance().releaseNativeListeners(this);
        if (nativeAdView != null) nativeAdView.destroy();
        // The pulse repeats forever, so it would keep the views alive.
        if (pulseAnimator != null) pulseAnimator.cancel();
    }

    /**
     * Rereads the stored COINS balance on every return to the foreground, so the figure shows
     * whatever was stored while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        addCoins(0);
    }

}
