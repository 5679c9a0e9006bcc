// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback: events of
// a shown full-screen ad. Overriders call super, so the methods are empty, not abstract.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenContentCallback {

    /**
     * Test hook: true makes every full-screen show report onAdFailedToShowFullScreenContent and
     * nothing else. Static, so a test that sets it should set it back to false.
     */
    public static boolean failShow = false;

    /**
     * Plays a shown full-screen ad on the main looper as a user who watches it to the end and
     * closes it: showed, impression, the reward (when given), dismissed.
     */
    public static void play(final FullScreenContentCallback callback, final Runnable reward) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failShow) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(new AdError());
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (reward != null) {
                    reward.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
