/*
 * Reports the outcome of a native ad load: the loaded ad, or a failure.
 */
package app.ads.loader;

import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdCallback {

    void onAdLoaded(NativeAd nativeAd);

    void onAdFailed();
}
