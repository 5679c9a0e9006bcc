// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest. Every load in the stand-in
// fills unless a test sets noFill, which makes every load report a LoadAdError instead.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Test hook: true makes every ad load (native, app open, interstitial, rewarded) fail with no
     * fill. Static, so a test that sets it should set it back to false.
     */
    public static boolean noFill = false;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
