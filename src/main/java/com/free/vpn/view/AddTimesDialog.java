/*
 * Offers extra spins for one of three wheels in exchange for watching an ad, keeping the spin
 * counts in AppPrefs under one key per wheel, chosen by wheelType. The single-spin button credits
 * one spin as soon as an interstitial is ready and then shows it. The five-spin button shows a
 * rewarded ad and credits five spins only when that ad is dismissed after its reward listener has
 * fired. The reward outcome is passed from the reward listener to the dismissal callback through a
 * field that is cleared before each rewarded show.
 */
package com.free.vpn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.secure.proxy.freevpn.R;

/**
 * Dialog that grants extra spins on one of three wheels in exchange for watching an ad. Call show
 * before any button can be tapped, because the click handlers use the activity it stores.
 */
public class AddTimesDialog {

    public Dialog dialog;
    private RelativeLayout adLayout;
    private Activity activity;
    /**
     * Set to true each time the single-spin interstitial is shown; nothing in this class resets
     * it.
     */
    public boolean adShown;

    /**
     * Selects the counter: 1 uses GCOINS_WHEEL_LEFT_TIMES, 2 uses FRUIT_WHEEL_LEFT_TIMES and 3
     * uses LUCKY_WHEEL_LEFT_TIMES. Any other value still shows the ad but credits no spins and
     * shows no success toast.
     */
    public int wheelType = 1;

    /**
     * Carries the reward outcome from the reward listener to the dismissal callback.
     * showRewardedAd clears it so a reward from an earlier video cannot credit a later one.
     */
    private boolean rewardEarned = false;

    public AddTimesDialog(Activity activity) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_times_layout);

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.time1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spin is credited here, before the interstitial is shown, so it counts even
                // if the user closes the ad at once.
                if (AdManager.getInstance().ensureInterstitialLoaded()) {
                    InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
                    if (wheelType == 1) {
                        Toast.makeText(BaseApplication.getInstance(), R.string.add_time1_for_gcoins_wheel, Toast.LENGTH_LONG).show();
                        // A missing key reads as 3, so the first purchase stores 4; later
                        // purchases add 1 to whatever is stored.
                        AppPrefs.putInt("GCOINS_WHEEL_LEFT_TIMES", AppPrefs.getInt("GCOINS_WHEEL_LEFT_TIMES", 3) + 1);
                    } else if (wheelType == 2) {
                        Toast.makeText(BaseApplication.getInstance(), R.string.add_time1_for_friut_wheel, Toast.LENGTH_LONG).show();
                        AppPrefs.putInt("FRUIT_WHEEL_LEFT_TIMES", AppPrefs.getInt("FRUIT_WHEEL_LEFT_TIMES", 3) + 1);
                    } else if (wheelType == 3) {
                        Toast.makeText(BaseApplication.getInstance(), R.string.add_time1_for_luck_wheel, Toast.LENGTH_LONG).show();
                        AppPrefs.putInt("LUCKY_WHEEL_LEFT_TIMES", AppPrefs.getInt("LUCKY_WHEEL_LEFT_TIMES", 3) + 1);
                    }

                    // This callback only counts clicks and does not touch the spin counters, which
                    // were already updated above.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdViewUtils.incrementAdClickCount();

                        }
                    });

                    // Shows over the activity stored by show.
                    interstitialAd.show(AddTimesDialog.this.activity);
                    adShown = true;
                } else {
                    // No interstitial is ready, so a new load is requested and the user is told;
                    // nothing is credited.
                    InterstitialAdLoader.getInstance().load(null, false, false);
                    Toast.makeText(activity, activity.getString(R.string.no_image_ad), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.findViewById(R.id.time5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the single-spin button, this path also requires the activity from show
                // to be set.
                if (AdManager.getInstance().ensureRewardLoaded() && AddTimesDialog.this.activity != null) {
                    // Spins are not credited here; the dismissal callback in showRewardedAd
                    // decides, based on whether the reward fired.
                    showRewardedAd(RewardedAdLoader.getInstance().getRewardedAd());
                } else {
                    // Reached when no rewarded ad is ready or show has not been called yet; a new
                    // load is requested and nothing is credited.
                    RewardedAdLoader.getInstance().load(null, false, false);
                    Toast.makeText(BaseApplication.getInstance(), R.string.no_reward_video, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Container for an ad view; it is emptied each time the dialog is dismissed.
        adLayout = dialog.findViewById(R.id.ad_layout);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adLayout.removeAllViews();
            }
        });
    }

    /**
     * Clears the reward flag, installs the full-screen callback, then shows the ad, so the
     * callback is in place before any event can arrive. The application-wide rewardedAdShowing
     * flag is true between showing and dismissal.
     */
    private void showRewardedAd(RewardedAd rewardedAd) {
        this.rewardEarned = false;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdViewUtils.incrementAdClickCount();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                BaseApplication.getInstance().rewardedAdShowing = false;
                // Only a video whose reward listener ran before dismissal credits spins.
                if (AddTimesDialog.this.rewardEarned) {
                    if (wheelType == 1) {
                        Toast.makeText(BaseApplication.getInstance(), R.string.add_time5_for_gcoins_wheel, Toast.LENGTH_LONG).show();
                        // Example: a stored 4 becomes 9; a missing key reads as 3 and becomes 8.
                        AppPrefs.putInt("GCOINS_WHEEL_LEFT_TIMES", AppPrefs.getInt("GCOINS_WHEEL_LEFT_TIMES", 3) + 5);
                    } else if (wheelType == 2) {
                        Toast.makeText(BaseApplication.getInstance(), R.string.add_time5_for_friut_wheel, Toast.LENGTH_LONG).show();
                        AppPrefs.putInt("FRUIT_WHEEL_LEFT_TIMES", AppPrefs.getInt("FRUIT_WHEEL_LEFT_TIMES", 3) + 5);
                    } else if (wheelType == 3) {
                        Toast.makeText(BaseApplication.getInstance(), R.string.add_time5_for_luck_wheel, Toast.LENGTH_LONG).show();
                        AppPrefs.putInt("LUCKY_WHEEL_LEFT_TIMES", AppPrefs.getInt("LUCKY_WHEEL_LEFT_TIMES", 3) + 5);
                    }
                } else {
                    // The video was closed without earning the reward, so a notice is shown and no
                    // spins are added.
                    Toast.makeText(BaseApplication.getInstance(), R.string.video_note, Toast.LENGTH_LONG).show();
                }
            }

            // Only defers to the base class; a failed show adds no spins and shows no message.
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
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                AddTimesDialog.this.rewardEarned = true;
            }
        });

    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    /**
     * Stores the activity on every call, even when the dialog is already up, so a later call
     * changes the activity used for ads. The window is sized only when the dialog is not showing:
     * on a 1080 by 1920 display it becomes 810 by 960, centred.
     */
    @SuppressLint("StringFormatMatches")
    public void show(Activity activity) {
        this.activity = activity;

        if (!isDialogShowing()) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            wlp.width = (int) (width * 0.75);
            wlp.height = (int) (height * 0.5);
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            dialog.show();
        }
    }

}
