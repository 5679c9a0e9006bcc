// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoadCallback<T>: the result of a
// full-screen ad load (app open, interstitial, rewarded). Overriders call super, so both are empty.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
