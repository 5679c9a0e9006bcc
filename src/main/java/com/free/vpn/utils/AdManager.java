package com.free.vpn.utils;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;

/**
 * One entry point over the ad loaders. Each ensure method reports whether an ad is held and, when
 * none is, starts a load (with no listener) so that one may be ready next time; callers that want
 * the result attach their listener to the loader afterwards.
 */
public class AdManager {

    private static AdManager instance;

    private AdManager() {

    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Drops the native loaders' load and click listeners that are still the given screen, which
     * the loaders would otherwise keep after it is gone.
     */
    public void releaseNativeListeners(Object screen) {
        if (NativeAdLoader.getInstance().listener == screen) NativeAdLoader.getInstance().listener = null;
        if (SecondaryNativeAdLoader.getInstance().listener == screen) SecondaryNativeAdLoader.getInstance().listener = null;
        if (NativeAdLoader.getInstance().clickListener == screen) NativeAdLoader.getInstance().clickListener = null;
        if (SecondaryNativeAdLoader.getInstance().clickListener == screen) SecondaryNativeAdLoader.getInstance().clickListener = null;
    }

    /**
     * True when either native loader holds an ad.
     */
    public boolean ensureNativeLoaded() {
        if (NativeAdLoader.getInstance().hasCachedAd() || SecondaryNativeAdLoader.getInstance().hasCachedAd()) {
            return true;
        }
        NativeAdLoader.getInstance().load(null, false, false);
        SecondaryNativeAdLoader.getInstance().load(null, false, false);
        return false;
    }

    /**
     * Takes the main loader's ad first, then the backup loader's; null when neither holds one.
     */
    public NativeAd getNativeAd() {
        if (NativeAdLoader.getInstance().hasCachedAd()) {
            return NativeAdLoader.getInstance().takeAd();
        }
        if (SecondaryNativeAdLoader.getInstance().hasCachedAd()) {
            return SecondaryNativeAdLoader.getInstance().takeAd();
        }
        return null;
    }

    public boolean ensureInterstitialLoaded() {
        if (InterstitialAdLoader.getInstance().hasCachedAd()) {
            return true;
        }
        InterstitialAdLoader.getInstance().load(null, false, false);
        return false;
    }

    /**
     * Call only after ensureInterstitialLoaded returns true; the ad is handed out once.
     */
    public InterstitialAd getInterstitialAd() {
        return InterstitialAdLoader.getInstance().getInterstitialAd();
    }

    public boolean ensureRewardLoaded() {
        if (RewardedAdLoader.getInstance().hasCachedAd()) {
            return true;
        }
        RewardedAdLoader.getInstance().load(null, false, false);
        return false;
    }
}
