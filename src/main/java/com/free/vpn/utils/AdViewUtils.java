package com.free.vpn.utils;

import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.secure.proxy.freevpn.R;

import app.proxy.apps.AppPrefs;

/**
 * Ad limits kept in AppPrefs, and the binding of a native ad to its view.
 */
public class AdViewUtils {

    /**
     * Ads may be shown while both counters are below their limits (ad_show_count,
     * ad_click_count). Once ad_clear_time has passed, both counters start again from 0 and the
     * next clear time is set one day later.
     */
    public static boolean canShowAd() {
        long now = System.currentTimeMillis();
        if (now >= AppPrefs.getAdClearTime()) {
            AppPrefs.setAdShowCountCurrent(0);
            AppPrefs.setAdClickCountCurrent(0);
            AppPrefs.setAdClearTime(now + 24 * 60 * 60 * 1000L);
        }
        return AppPrefs.getAdShowCountCurrent() < AppPrefs.getAdShowCount()
                && AppPrefs.getAdClickCountCurrent() < AppPrefs.getAdClickCount();
    }

    public static void incrementAdShowCount() {
        AppPrefs.setAdShowCountCurrent(AppPrefs.getAdShowCountCurrent() + 1);
    }

    public static void incrementAdClickCount() {
        AppPrefs.setAdClickCountCurrent(AppPrefs.getAdClickCountCurrent() + 1);
    }

    /**
     * Fills the headline, body and call-to-action views and registers the ad with the view.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        callToAction.setText(nativeAd.getCallToAction());
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
    }
}
