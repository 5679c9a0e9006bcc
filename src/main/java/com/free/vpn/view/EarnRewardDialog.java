/*
 * Shows the coin result of a round and turns the get-it button into an ad offer chosen from the
 * amount. Non-positive amounts offer a retry through RetryListener. An amount of 200 binds an
 * interstitial. 150 and other positive amounts prefer a rewarded video, whose bonus is credited
 * only after dismissal with the reward earned, and fall back to an interstitial. The bonus is
 * baseAmount times a multiplier. show sets activity, baseAmount and clicked, and the handlers it
 * binds read them later.
 */
package com.free.vpn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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
 * Result dialog showing coins from a round and offering a bonus for watching an ad. Bonuses are
 * added to the "COINS" preference. show rebinds the buttons on every call, so handlers always
 * reflect the latest amount.
 */
public class EarnRewardDialog {

    public Dialog dialog;
    private RelativeLayout adLayout;
    /**
     * Set whenever either button asks an ad to show; nothing in this class clears it.
     */
    public boolean adShown;

    /**
     * Activity from the latest show; every ad in this class is shown over it.
     */
    private Activity activity;
    /**
     * Amount passed to the last show; bonus factors multiply this base.
     */
    private int baseAmount;
    /**
     * Set once the get-it button has shown an ad. The close button then skips its extra
     * interstitial. show resets it for each new round.
     */
    private boolean clicked = false;
    /**
     * Cleared before each rewarded show and set by the reward listener; the dismissal callback
     * reads it to decide whether to credit coins.
     */
    private boolean videoRewarded = false;

    /**
     * Called by get-it only when the last show had a non-positive amount.
     */
    public interface RetryListener {
        void onRetry();
    }

    public RetryListener listener;
    /**
     * Label inside the get-it button, relabelled by each show to describe the offer.
     */
    private TextView buttonText;

    public EarnRewardDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.earn_dialog_layout);

        // These first handlers only close the dialog; show replaces them on every call.
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonText = dialog.findViewById(R.id.get_it).findViewById(R.id.getTextView);
        dialog.findViewById(R.id.get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        adLayout = dialog.findViewById(R.id.ad_layout);
        // Outside touches are ignored and the back key is consumed below, so the dialog closes
        // only through its buttons or from code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consume the back key so it cannot close the dialog
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Runs on every dismissal, including those the button handlers perform before they show an
        // ad.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adLayout.removeAllViews();
            }
        });
    }

    /**
     * Rebinds close so it closes the dialog and then, unless get-it already showed an ad this
     * round, shows an interstitial when one is ready. It credits no coins; if no interstitial is
     * ready, close only dismisses.
     */
    private void bindCloseInterstitial() {
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clicked) {
                    return;
                }
                if (AdManager.getInstance().ensureInterstitialLoaded()) {
                    InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdViewUtils.incrementAdClickCount();
                        }
                    });
                    interstitialAd.show(activity);
                    adShown = true;
                }
            }
        });
    }

    /**
     * Binds get-it to an interstitial that adds baseAmount times multiplier to COINS, and rebinds
     * close with the same logic as bindCloseInterstitial. Example: baseAmount 300 with multiplier
     * 1 adds 300, while multiplier 0 shows the ad and adds nothing.
     */
    private void bindGetItInterstitial(int multiplier) {
        dialog.findViewById(R.id.get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clicked) {
                    return;
                }
                if (AdManager.getInstance().ensureInterstitialLoaded()) {
                    InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                super.onAdClicked();
                                AdViewUtils.incrementAdClickCount();
                            }
                        });
                        interstitialAd.show(activity);
                        adShown = true;
                        // From here until the next show, close shows no further interstitial and
                        // get-it does nothing more than dismiss.
                        clicked = true;
                        // Credited as soon as the ad is asked to show, whether or not the user
                        // watches it; a missing key reads as 0.
                        AppPrefs.putInt("COINS", AppPrefs.getInt("COINS", 0) + baseAmount * multiplier);
                    }
                }
            }
        });

        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clicked) {
                    return;
                }
                if (AdManager.getInstance().ensureInterstitialLoaded()) {
                    InterstitialAd interstitialAd = AdManager.getInstance().getInterstitialAd();
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            AdViewUtils.incrementAdClickCount();
                        }
                    });
                    interstitialAd.show(activity);
                    adShown = true;
                }
            }
        });
    }

    /**
     * Rewarded path: coins are added later, in the dismissal callback, and only if the reward was
     * earned. clicked and adShown are set as soon as the ad is asked to show.
     */
    private void bindGetItRewarded(int multiplier) {
        // Leaves close untouched; show pairs this with bindCloseInterstitial.
        dialog.findViewById(R.id.get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Readiness is checked again at tap time. If no video is ready, the dialog just
                // closes and no coins or notice follow.
                if (AdManager.getInstance().ensureRewardLoaded()) {
                    showRewardedAd(RewardedAdLoader.getInstance().getRewardedAd(), multiplier);
                    clicked = true;
                    adShown = true;
                }
            }
        });
    }

    /**
     * Clears the reward flag and installs the callback before showing, so a reward from an earlier
     * video cannot be counted.
     */
    private void showRewardedAd(RewardedAd rewardedAd, int multiplier) {
        videoRewarded = false;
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
                if (videoRewarded) {
                    // Example: baseAmount 100 with multiplier 2 adds 200 to COINS.
                    AppPrefs.putInt("COINS", AppPrefs.getInt("COINS", 0) + baseAmount * multiplier);
                } else {
                    // The video was closed early, so nothing is added and a notice is shown.
                    Toast.makeText(BaseApplication.getInstance(), R.string.video_note, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }

            // Only defers to the base class; a failed show credits nothing and leaves
            // rewardedAdShowing as it was.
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
                // rewardedAdShowing on the application stays true from here until dismissal.
                BaseApplication.getInstance().rewardedAdShowing = true;
            }
        });
        rewardedAd.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                videoRewarded = true;
            }
        });

    }

    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    @SuppressLint("StringFormatMatches")
    public void show(int earned, Activity activity) {
        // Starts a new round: clears clicked and records the activity and amount that the handlers
        // bound below will read.
        clicked = false;
        this.activity = activity;
        baseAmount = earned;
        // The window is sized and shown only when the dialog is not already up; the content and
        // handlers below are updated either way.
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
        // A zero or negative amount gets the sad icon, the no-earnings text and a try-again
        // button.
        if (earned <= 0) {
            ((ImageView) dialog.findViewById(R.id.title_img)).setImageResource(R.drawable.sad);
            ((TextView) dialog.findViewById(R.id.eran_title)).setText(earned + "");
            ((TextView) dialog.findViewById(R.id.eran_desc)).setText(dialog.getContext().getString(R.string.not_earned_text));
            buttonText.setText(R.string.try_again);
            // Without a listener, this tap neither retries nor closes the dialog.
            dialog.findViewById(R.id.get_it).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRetry();
                        dialog.dismiss();
                    }
                }
            });
            // Leaving through close instead shows an interstitial when one is ready.
            bindCloseInterstitial();
        } else {
            ((ImageView) dialog.findViewById(R.id.title_img)).setImageResource(R.drawable.ic_coin);
            ((TextView) dialog.findViewById(R.id.eran_title)).setText(earned + "");

            ((TextView) dialog.findViewById(R.id.eran_desc)).setText(String.format(dialog.getContext().getString(R.string.earned_text), earned));
            // Exactly 200 gets a plain get-it with an interstitial and multiplier 0, so no bonus
            // coins are added.
            if (earned == 200) {
                buttonText.setText(R.string.get_it);
                bindGetItInterstitial(0);
            } else if (earned == 150) {
                // For 150, a rewarded video adds another 150 when one is ready at this moment;
                // otherwise the plain get-it path applies.
                if (AdManager.getInstance().ensureRewardLoaded()) {
                    buttonText.setText(BaseApplication.getInstance().getString(R.string.double_gcoins));
                    bindGetItRewarded(1);
                    bindCloseInterstitial();
                } else {
                    buttonText.setText(R.string.get_it);
                    bindGetItInterstitial(0);
                }
            } else {
                // Any other positive amount tries, in order, a rewarded video adding twice the
                // amount, an interstitial adding the amount once, and a plain get-it adding
                // nothing. Example: 100 gives +200, +100 or +0.
                if (AdManager.getInstance().ensureRewardLoaded()) {
                    buttonText.setText(BaseApplication.getInstance().getString(R.string.triple_gcoins));
                    bindGetItRewarded(2);
                    bindCloseInterstitial();
                } else {
                    if (AdManager.getInstance().ensureInterstitialLoaded()) {
                        buttonText.setText(BaseApplication.getInstance().getString(R.string.double_gcoins));
                        bindGetItInterstitial(1);
                    } else {
                        buttonText.setText(R.string.get_it);
                        bindGetItInterstitial(0);
                    }
                }
            }
        }
    }

}
