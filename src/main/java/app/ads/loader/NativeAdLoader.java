/*
 * Keeps at most one native ad cached, loading it from a JSON list of ad unit ids read from
 * AppPrefs.getNaId(). load() first checks AdViewUtils.canShowAd() and records the caller's
 * callback. It does nothing more while a load is running or a fresh ad is cached; otherwise it
 * passes the first id and a shared iterator to loadAd(). loadAd() builds an AdLoader whose success
 * handler caches the ad. Its failure handler moves on to the next id, or, when lowFloor is set or
 * the ids run out, reports failure and may schedule a retry through a CountDownTimer. takeAd()
 * hands out the cached ad and at once starts loading its replacement.
 */
package app.ads.loader;

import android.os.CountDownTimer;

import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdViewUtils;
import com.free.vpn.utils.VpnController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.proxy.apps.AppPrefs;

public class NativeAdLoader {

    private static NativeAdLoader instance;
    /**
     * Set from VpnController when an ad loads and reset to false when a new load starts, so it
     * tells whether the VPN was connected when the current ad arrived.
     */
    public boolean loadedWhileConnected;

    /**
     * Holds zero or one ad: the success handler clears it before adding, and takeAd() empties it.
     */
    private List<NativeAd> ads = Collections.synchronizedList(new ArrayList<>());

    /**
     * Counts scheduled retries. Only non-forced load() calls reset it, so timer-driven reloads
     * keep counting toward AppPrefs.getAdRetryCount().
     */
    private int retryCount = 0;

    public boolean loading;
    private long lastLoadTime;

    public AdClickListener clickListener;

    /**
     * Replaced on every load() call, including with null, so only the latest caller hears the
     * result.
     */
    public NativeAdCallback listener;

    private NativeAdLoader() {

    }

    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader();
        }
        return instance;
    }

    private void startRetryTimer(boolean lowFloor) {
        // Incremented before scheduling. With a limit of 2, the first two failed chains schedule
        // retries at counts 1 and 2; the third failure stops, since 2 is not below 2.
        retryCount++;
        if (timer != null) {
            timer.cancel();
        }
        // Fires once after 3000 ms; the one-second ticks do nothing.
        timer = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // forceCall true keeps retryCount; the null listener means the retry reports to no
                // one unless a later load() sets one.
                load(null, true, lowFloor);
            }
        };
        timer.start();
    }

    private CountDownTimer timer;

    private LinkedHashSet<String> adIds;

    private void loadAd(String adId, Iterator<String> iterator, boolean lowFloor) {
        AdLoader.Builder builder = new AdLoader.Builder(BaseApplication.getInstance(), adId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                lastLoadTime = System.currentTimeMillis();
                // An ad is now cached, so any pending retry is stopped.
                cancelTimer();
                loading = false;
                ads.clear();
                ads.add(0, nativeAd);
                if (listener != null) {
                    listener.onAdLoaded(nativeAd);
                }
                advanceAdId(adId);
                loadedWhileConnected = VpnController.getInstance().isConnected();
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        builder.withAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (clickListener != null) {
                    clickListener.onAdClicked();
                }
                AdViewUtils.incrementAdClickCount();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // lowFloor loads try only the first id; otherwise the next id is tried on the same
                // iterator.
                if (!lowFloor && iterator.hasNext()) {
                    loadAd(iterator.next(), iterator, lowFloor);
                } else {
                    loading = false;
                    if (listener != null) {
                        listener.onAdFailed();
                    }
                    // The failure callback has already run, so the listener is cleared before a
                    // retry is scheduled and that caller is not called again for the retry's
                    // outcome.
                    if (retryCount < AppPrefs.getAdRetryCount() && AppPrefs.isReloadAd()) {
                        listener = null;
                        startRetryTimer(lowFloor);
                    }
                }
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    // Walks the id set up to the loaded id; the position found is not used.
    private void advanceAdId(String adId) {
        if (adIds != null && adIds.size() > 0) {
            Iterator<String> iterator = adIds.iterator();
            for (int i = 1; i < adIds.size() + 1; i++) {
                if (iterator.hasNext() && adId.equals(iterator.next())) {
                    break;
                }
            }
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    // A cached ad is valid for 55 minutes after loading.
    public boolean hasCachedAd() {
        if (ads != null && ads.size() > 0) {
            long elapsed = System.currentTimeMillis() - lastLoadTime;
            if (elapsed <= 3300000) {
                return true;
            } else {
                // An expired ad is removed here, so load() goes on to fetch a new one.
                ads.clear();
                return false;
            }
        }
        return false;
    }

    public void load(NativeAdCallback listener, boolean forceCall, boolean lowFloor) {
        if (!AdViewUtils.canShowAd()) {
            return;
        }
        // Assigned before the loading and cache check, so a call made during a running load takes
        // over its result, and a call that finds a fresh cached ad returns without calling it.
        this.listener = listener;
        // Caller-driven loads cancel any pending retry and restart the retry count; timer-driven
        // loads pass forceCall true to keep both.
        if (!forceCall) {
            cancelTimer();
            retryCount = 0;
        }
        if (loading || hasCachedAd()) {
            return;
        }

        loadedWhileConnected = false; // reset
        loading = true;

        try {
            // Rebuilt on every load; duplicates are dropped and JSON order is kept, so ids x, y, x
            // are tried as x then y.
            adIds = new LinkedHashSet<>();
            JSONArray adIdsArr = new JSONArray(AppPrefs.getNaId());
            // An empty stored list is replaced by one built-in id so a request still goes out.
            if (adIdsArr.length() <= 0) {
                adIdsArr.put(0, "YOUR_NATIVE_AD_UNIT_ID");
            }
            for (int i = 0; i < adIdsArr.length(); i++) {
                adIds.add((String) adIdsArr.get(i));
            }
            Iterator<String> iterator = adIds.iterator();
            if (iterator.hasNext()) {
                loadAd(iterator.next(), iterator, lowFloor);
            }
        } catch (JSONException e) {
            // Invalid JSON ends the load with a failure callback but schedules no retry.
            e.printStackTrace();
            loading = false;
            if (listener != null) {
                listener.onAdFailed();
            }
        }
    }

    public NativeAd takeAd() {
        // Expects hasCachedAd() to be true first; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        NativeAd ad = ads.get(0);
        ads.clear();
        AdViewUtils.incrementAdShowCount();
        // Starts loading a replacement with no callback and a reset retry count.
        load(null, false, false);
        return ad;
    }
}
