// Stand-in for Google Mobile Ads' older com.google.android.gms.ads.formats.UnifiedNativeAd, kept
// only as DisconnectDialog's field type; nothing releases resources in the stand-in.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public void destroy() {
    }
}
