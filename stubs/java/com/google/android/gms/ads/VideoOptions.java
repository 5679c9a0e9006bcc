// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoOptions (native ad video
// settings; the stand-in has no video, so the options are accepted and not kept).
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
