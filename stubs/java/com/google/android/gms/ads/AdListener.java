// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the events of an AdLoader
// that the native ad loaders override (they call super, so the methods are empty, not abstract).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
