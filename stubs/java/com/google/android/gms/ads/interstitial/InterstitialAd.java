// Stand-in for Google Mobile Ads' com.google.android.gms.ads.interstitial.InterstitialAd. load
// answers on the main looper: a new InterstitialAd, or a LoadAdError when a test set
// AdRequest.noFill. show runs the FullScreenContentCallback on the main looper as if the user
// watched and closed the ad.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        AdRequest.answer(loadCallback, new InterstitialAd());
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback.play(callback, null);
    }
}
