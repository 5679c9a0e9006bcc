package app.ads.loader;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.free.vpn.utils.AdViewUtils;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.proxy.apps.AppPrefs;

/**
 * Single process-wide holder of at most one full-screen ad, after the pattern of NativeAdLoader:
 * the unit ids are tried in order; a held ad is valid for 55 minutes; failed rounds are retried on
 * a timer. The listener gets onAdLoaded(null), as the ad is not a native ad; it is taken with
 * takeAd.
 */
abstract class FullScreenAdLoader<T> {

    private final String fallbackId;

    private T ad;

    private int retryCount = 0;

    public boolean loading;
    private long lastLoadTime;

    public NativeAdCallback listener;

    private CountDownTimer timer;

    FullScreenAdLoader(String fallbackId) {
        this.fallbackId = fallbackId;
    }

    /** The configured unit ids, in the order they are tried. */
    abstract JSONArray adIds() throws JSONException;

    /** Requests one ad for adId and reports to callback. */
    abstract void requestAd(String adId, AdLoadCallback<T> callback);

    // Fires once after 3 seconds; the retry passes true as forceCall, so the count is kept.
    private void startRetryTimer(boolean lowFloor) {
        retryCount++;
        cancelTimer();
        timer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                load(null, true, lowFloor);
            }
        };
        timer.start();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Loads one unit id; on failure the next id of the same iterator is tried, unless lowFloor
     * limits the round to the first id.
     */
    private void loadAd(String adId, Iterator<String> iterator, boolean lowFloor) {
        requestAd(adId, new AdLoadCallback<T>() {
            @Override
            public void onAdLoaded(@NonNull T loaded) {
                lastLoadTime = System.currentTimeMillis();
                cancelTimer();
                loading = false;
                ad = loaded;
                if (listener != null) {
                    listener.onAdLoaded(null);
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (!lowFloor && iterator.hasNext()) {
                    loadAd(iterator.next(), iterator, lowFloor);
                } else {
                    loading = false;
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    if (retryCount < AppPrefs.getAdRetryCount() && AppPrefs.isReloadAd()) {
                        listener = null;
                        startRetryTimer(lowFloor);
                    }
                }
            }
        });
    }

    // A held ad is valid for 55 minutes after loading.
    public boolean hasCachedAd() {
        if (ad != null) {
            if (System.currentTimeMillis() - lastLoadTime <= 3300000) {
                return true;
            }
            ad = null;
        }
        return false;
    }

    /**
     * The listener is stored before the busy and cache checks, so a later caller replaces an
     * earlier one. With a fresh held ad, nothing is called back.
     */
    public void load(NativeAdCallback listener, boolean forceCall, boolean lowFloor) {
        if (!AdViewUtils.canShowAd()) {
            return;
        }
        this.listener = listener;
        if (!forceCall) {
            cancelTimer();
            retryCount = 0;
        }
        if (loading || hasCachedAd()) {
            return;
        }
        loading = true;

        try {
            // Duplicate ids are dropped and order is kept.
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            JSONArray adIdsArr = adIds();
            if (adIdsArr.length() <= 0) {
                adIdsArr.put(0, fallbackId);
            }
            for (int i = 0; i < adIdsArr.length(); i++) {
                ids.add((String) adIdsArr.get(i));
            }
            Iterator<String> iterator = ids.iterator();
            loadAd(iterator.next(), iterator, lowFloor);
        } catch (JSONException e) {
            e.printStackTrace();
            loading = false;
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    /**
     * Call only after hasCachedAd returns true. Hands out the ad once and starts fetching its
     * replacement.
     */
    T takeAd() {
        T taken = ad;
        ad = null;
        AdViewUtils.incrementAdShowCount();
        load(null, false, false);
        return taken;
    }
}
