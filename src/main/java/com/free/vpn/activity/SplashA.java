/*
 * Runs the app's splash screen. For users who are not VIP it starts ad preloads, then waits for
 * privacy-policy acceptance. After acceptance it animates a progress bar while an app-open or
 * interstitial ad loads, shows at most one ad, and moves on. Every exit (ad dismissed, ad failed
 * to show, load failure, wait timeout, or the no-ad branch) ends in navigateToMain, whose
 * navigated flag lets its body run only once. The shared flags adHandled and progressStopped tell
 * the timeout and the bar animator to stand down once a path has been chosen. onDestroy clears
 * what this screen put on the AppOpenAdLoader singleton.
 */
package com.free.vpn.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.ads.loader.AppOpenAdLoader;
import app.ads.loader.InterstitialAdLoader;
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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.secure.proxy.freevpn.R;

public class SplashA extends BaseActivity implements AppOpenAdLoader.AppOpenAdCallback {
    /**
     * Set to true when an ad-showing path is taken. The wait-time timeout in loadSplashAd checks
     * it and then does nothing, so it cannot navigate away while that ad is pending or on screen.
     */
    private boolean adHandled;
    /**
     * Set only when loadSplashAd runs with showAd true. The failure handlers measure elapsed time
     * from it to keep the splash visible for at least 1200 ms.
     */
    private long splashStartTime;
    /**
     * Guards navigateToMain. The interstitial load callback and onReady also read it, so they skip
     * showing an ad once the screen has been left.
     */
    private boolean navigated;
    /**
     * Once true, animator frames stop writing to the bar, so a late frame cannot pull it back
     * below the full value of 1000 set at completion.
     */
    private boolean progressStopped = false;
    RelativeLayout adLayout;

    /**
     * Uses the interstitial that AdManager already holds. Both flags are set before posting, so
     * during the delay the timeout stands down and the animator stops. With delayed true, showing
     * waits an extra 1000 ms before AdShowTask runs.
     */
    private void showInterstitialAd(boolean delayed) {
        adHandled = true;
        InterstitialAd ad = AdManager.getInstance().getInterstitialAd();
        progressStopped = true;
        adLayout.postDelayed(new AdShowTask(this,ad), delayed ? 1000 : 0);
    }

    /**
     * Shows the app-open ad. requestAd calls it when the loader already has an ad, and onReady
     * calls it once the ad has loaded. Whether the ad can be shown is checked again after the 320
     * ms pause; if it cannot, the splash simply navigates on.
     */
    private void fillProgressAndShowAd() {
        adHandled = true;
        progressStopped = true;
        adLayout.post(new Runnable() {
            @Override
            public void run() {
                // The animated setProgress(int, boolean) overload exists only from API 24 (N), so
                // older devices use the plain setter. 1000 is the end value of the 550 to 1000
                // range the animator drives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ((ProgressBar) findViewById(R.id.progress)).setProgress(1000, true);
                } else {
                    ((ProgressBar) findViewById(R.id.progress)).setProgress(1000);
                }
                // The 320 ms pause lets the bar be seen filling before the full-screen ad covers
                // it.
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppOpenAdLoader.getInstance().canShow()) {
                            FullScreenContentCallback fullScreenContentCallback =
                                    new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                            AdViewUtils.incrementAdClickCount();
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Dismissal and show failure both drop the used ad
                                            // from the shared loader and reset its showing flag
                                            // before leaving the splash.
                                            AppOpenAdLoader.getInstance().appOpenAd = null;
                                            AppOpenAdLoader.isAdShowing = false;
                                            navigateToMain();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(
                                                AdError adError) {
                                            AppOpenAdLoader.getInstance().appOpenAd = null;
                                            AppOpenAdLoader.isAdShowing = false;
                                            navigateToMain();
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            AppOpenAdLoader.isAdShowing = true;
                                            AdViewUtils.incrementAdShowCount();
                                        }
                                    };
                            // The callback is attached before show() so that every event of this
                            // show reaches it.
                            AppOpenAdLoader.getInstance().appOpenAd.setFullScreenContentCallback(
                                    fullScreenContentCallback);
                            AppOpenAdLoader.getInstance().appOpenAd.show(SplashA.this);
                            AnalyticsLogger.logEvent("SplashA_ShowAd", null, null);
                        } else {
                            navigateToMain();
                        }
                    }
                }, 320);
            }
        });
    }

    /**
     * Ends the no-ad path by filling the bar and navigating 320 ms later. It does not set
     * adHandled, so the wait-time timeout may still fire afterwards; navigateToMain's flag turns
     * that second call into a no-op.
     */
    private void completeProgress() {
        progressStopped = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((ProgressBar) findViewById(R.id.progress)).setProgress(1000, true);
        } else {
            ((ProgressBar) findViewById(R.id.progress)).setProgress(1000);
        }
        adLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateToMain();
            }
        }, 320);
    }

    /**
     * synchronized together with the navigated flag means the first caller wins, whether that is
     * an ad callback or a posted runnable. With the "fromRelive" extra the splash only finishes,
     * uncovering whatever was below it; otherwise it opens MainA first.
     */
    final synchronized void navigateToMain() {
        if (navigated) {
            return;
        }
        navigated = true;
        if (getIntent().getBooleanExtra("fromRelive", false)) {
            finish();
        } else {
            startActivity(new Intent(SplashA.this, MainA.class));
            finish();
        }
    }

    /**
     * Sets up the layout and registers this screen as the application's current activity. For
     * non-VIP users it starts five ad preloads, then branches on whether the privacy policy has
     * already been accepted.
     */
    private void initAndCheckPolicy() {
        setContentView(R.layout.reback_ad_layout2);
        BaseApplication.getInstance().currentActivity = this;
        adLayout = findViewById(R.id.ad_layout);
        if (!AppPrefs.getBoolean("is_vip",false)) {
            InterstitialAdLoader.getInstance().load(null, false,false);
            NativeAdLoader.getInstance().load(null, false,false);
            RewardedAdLoader.getInstance().load(null, false,false);
            AppOpenAdLoader.getInstance().preload();
            SecondaryNativeAdLoader.getInstance().load(null, false,false);
        }
        // If the policy is accepted, the ad wait starts at once. If not, loadSplashAd(false) only
        // preloads, with no progress bar and no timeout, and the accept button later calls
        // loadSplashAd(true) to start the wait.
        if (AppPrefs.getBoolean("privacy_policy", false)) {
            loadSplashAd(true);
            findViewById(R.id.guide_policy).setVisibility(View.GONE);
        } else {
            AnalyticsLogger.logEvent("SplashA_AcceptNeed", null, null);
            loadSplashAd(false);
            findViewById(R.id.guide_policy).setVisibility(View.VISIBLE);
            findViewById(R.id.accept_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent("SplashA_AcceptClick", null, null);
                    // Stored so that the next launch takes the already-accepted branch and skips
                    // the policy panel.
                    AppPrefs.putBoolean("privacy_policy", true);
                    findViewById(R.id.guide_policy).setVisibility(View.GONE);
                    loadSplashAd(true);
                }
            });
            findViewById(R.id.policy_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SplashA.this, PolicyA.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Splash ads are skipped when disabled by "splash_enable", refused by canShowAd, or the user
     * is VIP. In that case, once showAd is true, the bar completes after a fixed 1200 ms.
     */
    private void loadSplashAd(boolean showAd) {
        if (
                !AppPrefs.getBoolean("splash_enable", true) ||
                        !AdViewUtils.canShowAd() ||
                        AppPrefs.getBoolean("is_vip",false)
        ) {
            AnalyticsLogger.logEvent("SplashA_Dissatisfied", null, null);
            // When showAd is false nothing is scheduled here; the screen stays on the policy panel
            // until the accept handler calls this method again with true.
            if (showAd) adLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeProgress();
                }
            }, 1200);
        } else {
            if (showAd) {
                AnalyticsLogger.logEvent("SplashA_ToShow", null, null);
                final ProgressBar progressBar = findViewById(R.id.progress);
                // The animator runs from 0 to 450 and each frame adds 550, so the bar moves from
                // 550 (value 0) to 1000 (value 450), slowing down over the splash wait time. That
                // is the same delay as the timeout below, so the bar nears full as the timeout
                // fires.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(450);
                valueAnimator.setDuration(AppPrefs.getSplashAdWaitTime());
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (!progressStopped) {
                            progressBar.setProgress(((Integer) animation.getAnimatedValue()) + 550);
                        }
                    }
                });
                valueAnimator.start();
                splashStartTime = System.currentTimeMillis();
            }
            // The loader's enabled flag follows showAd. onDestroy sets it back to false.
            AppOpenAdLoader.getInstance().enabled = showAd;
            // Type 0 uses AppOpenAdLoader and reports back through onReady/onFailed. The listener
            // is attached only when showAd is true, so a preload before policy acceptance triggers
            // no callback here.
            if (AppPrefs.getSplashAdType() == 0) {
                if (showAd){
                    // The listener is attached only when the ad may be shown, so onReady and
                    // onFailed are reached only after the policy has been accepted and
                    // splashStartTime has been set.
                    AppOpenAdLoader.getInstance().listener = this;
                }
                AppOpenAdLoader.getInstance().currentActivity = this;
                AppOpenAdLoader.getInstance().preload();
            } else {
                // Splash ad types other than 0 go through requestAd, which picks among the ad
                // sources in order.
                requestAd(showAd);
            }
            if (showAd){
                // Leave the splash screen if no ad was shown within the wait time
                adLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once an ad path has started, that ad's own callbacks are left to
                        // navigate.
                        if (adHandled) {
                            return;
                        }
                        AnalyticsLogger.logEvent("SplashA_NoAd", null, null);
                        navigateToMain();
                    }
                }, AppPrefs.getSplashAdWaitTime());
            }
        }
    }

    /**
     * Tries the ad sources in this order: an app-open ad the loader can already show, then an
     * interstitial that AdManager reports as loaded, then a fresh interstitial load whose callback
     * either shows the ad or completes the bar. With showAd false only the checks and the loading
     * run; nothing is shown or completed.
     */
    private void requestAd(final boolean showAd) {
        if (AppOpenAdLoader.getInstance().canShow()) {
            if (showAd) {
                fillProgressAndShowAd();
            }
        } else if (AdManager.getInstance().ensureInterstitialLoaded()) {
            if (showAd) {
                showInterstitialAd(true);
            }
        } else {
            InterstitialAdLoader.getInstance()
                    .load(new NativeAdCallback() {

                        @Override
                        public void onAdLoaded(NativeAd ad) {
                            // The load can finish after the timeout has already navigated away;
                            // showing the ad then would target a finished screen.
                            if (navigated) {
                                return;
                            }
                            if (showAd) {
                                // false means no extra 1000 ms delay, unlike the path that uses an
                                // interstitial that was already loaded.
                                showInterstitialAd(false);
                            }
                        }

                        @Override
                        public void onAdFailed() {
                            if (showAd) {
                                // Keep the splash screen visible for at least 1200 ms
                                long elapsed = System.currentTimeMillis() - splashStartTime;
                                // For example, a failure 500 ms into the splash waits the
                                // remaining 700 ms; a failure at 1500 ms completes at once.
                                if (elapsed < 1200) {
                                    adLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            completeProgress();
                                        }
                                    }, 1200 - elapsed);
                                } else {
                                    completeProgress();
                                }
                            }
                        }
                    }, false,false);
        }
    }

    @Override
    public void onFailed() {
        long elapsed = System.currentTimeMillis() - splashStartTime;
        if (elapsed < 1200) {
            adLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    completeProgress();
                }
            }, 1200 - elapsed);
        } else {
            completeProgress();
        }
    }

    @Override
    public void onReady() {
        // A load that finishes after the splash has been left is only logged, never shown.
        if (navigated) {
            AnalyticsLogger.logEvent("SplashA_HasLeave", null, null);
            return;
        }
        fillProgressAndShowAd();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logEvent("SplashA", null, null);
        initAndCheckPolicy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the references this screen put on the singleton loader, so it no longer holds or
        // calls back this destroyed activity.
        AppOpenAdLoader.getInstance().currentActivity = null;
        AppOpenAdLoader.getInstance().listener = null;
        AppOpenAdLoader.getInstance().enabled = false;
    }

    /**
     * Static nested tasks that carry the activity explicitly. Like the app-open path, they fill
     * the bar, wait 320 ms, then show; dismissal and failure both navigate. They do not touch
     * AppOpenAdLoader state.
     */
    static class AdShowTask implements Runnable {
        /**
         * The activity is held explicitly because these are static nested classes with no implicit
         * outer reference.
         */
        final InterstitialAd ad;
        final SplashA activity;

        AdShowTask(SplashA activity,InterstitialAd ad) {
            this.activity = activity;
            this.ad = ad;
        }

        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((ProgressBar) activity.findViewById(R.id.progress)).setProgress(1000, true);
            } else {
                ((ProgressBar) activity.findViewById(R.id.progress)).setProgress(1000);
            }
            // The next step runs 320 ms after the bar is filled.
            activity.adLayout.postDelayed(new InterstitialDelayTask(this), 320);
        }

        static class InterstitialDelayTask implements Runnable {
            final AdShowTask adShowTask;

            InterstitialDelayTask(AdShowTask adShowTask) {
                this.adShowTask = adShowTask;
            }

            @Override
            public void run() {
                // The callback is set before show() so that dismissal and failure both reach
                // navigateToMain.
                adShowTask.ad.setFullScreenContentCallback(new InterstitialCallback(this));
                adShowTask.ad.show(adShowTask.activity);
            }

            /**
             * Dismissal and failure to show both navigate, and clicks are counted. Its show
             * callback is empty, so interstitial shows on this path are not counted by
             * incrementAdShowCount.
             */
            static class InterstitialCallback extends FullScreenContentCallback {
                final InterstitialDelayTask delayTask;

                InterstitialCallback(InterstitialDelayTask delayTask) {
                    this.delayTask = delayTask;
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    delayTask.adShowTask.activity.navigateToMain();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdViewUtils.incrementAdClickCount();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    delayTask.adShowTask.activity.navigateToMain();
                }

                @Override
                public void onAdShowedFullScreenContent() {

                }
            }
        }
    }
}
