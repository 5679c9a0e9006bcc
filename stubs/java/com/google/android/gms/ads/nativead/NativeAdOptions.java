// Stand-in for Google Mobile Ads' com.google.android.gms.ads.nativead.NativeAdOptions (accepted by
// AdLoader.Builder and not used by the stand-in).
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {

    public static class Builder {

        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
