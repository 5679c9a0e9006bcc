// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest. Every load in the stand-in
// fills unless a test sets noFill, which makes every load report a LoadAdError instead.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /**
     * Test hook: true makes every ad load (native, app open, interstitial, rewarded) fail with no
     * fill. Static, so a test that sets it should set it back to false.
     */
    public static boolean noFill = false;

    /**
     * Answers a full-screen ad load (app open, interstitial, rewarded) on the main looper: the ad,
     * or a LoadAdError while noFill holds.
     */
    public static <T> void answer(final AdLoadCallback<T> callback, final T ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noFill) {
                    callback.onAdFailedToLoad(new LoadAdError());
                } else {
                    callback.onAdLoaded(ad);
                }
            }
        });
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
