// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAd: a filled native ad
// with fixed placeholder texts (AdViewUtils.populateNativeAdView reads them).
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public String getHeadline() {
        return "Test ad";
    }

    public String getBody() {
        return "Test ad body";
    }

    public String getCallToAction() {
        return "Open";
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
