// Stand-in for Google Mobile Ads' com.google.android.gms.ads.FullScreenContentCallback: events of
// a shown full-screen ad. Overriders call super, so the methods are empty, not abstract.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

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
