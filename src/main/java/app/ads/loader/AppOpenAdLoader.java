/*
 * Loads and caches one app-open ad, trying each ad unit id from a stored JSON list in order until
 * one loads. preload() parses the list and passes the first id and a shared iterator to loadAd().
 * When a load fails, loadAd() calls itself with the next id; when one succeeds, it stores the ad
 * and its load time and calls listener.onReady(). canShow() allows display only when the enabled
 * flag is set, no ad is showing, the activity is live and the ad is not too old; it drops a stale
 * ad so the next preload() fetches a new one. One instance is shared through getInstance().
 */
package app.ads.loader;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AnalyticsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;

import app.proxy.apps.AppPrefs;

public class AppOpenAdLoader {

    private static AppOpenAdLoader instance;

    /**
     * Static, so it holds one value for the whole class; canShow() returns false while it is true.
     */
    public static boolean isAdShowing;
    public boolean enabled;

    /**
     * Null until a load succeeds; canShow() sets it back to null once the ad is stale.
     */
    public AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Must be set, and neither finishing nor destroyed, for canShow() to return true.
     */
    public Activity currentActivity = null;

    public boolean loading;
    /**
     * Set on each successful load and compared with the current time in canShow().
     */
    private long loadTime;

    public AppOpenAdCallback listener;

    private AppOpenAdLoader() {

    }

    private void loadAd(String adId, Iterator<String> iterator) {
        // With an ad already cached, no request is made, and the loading flag that preload() set
        // before calling in is cleared here.
        if (isAdAvailable()) {
            loading = false;
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                super.onAdLoaded(ad);
                loading = false;
                loadTime = System.currentTimeMillis();
                appOpenAd = ad;
                if (listener != null) {
                    listener.onReady();
                }
                advanceAdId(adId);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // Falls back along the same iterator: with ids a then b, a fails so b is
                // requested; if b fails, the iterator is empty and onFailed() fires once.
                if (iterator.hasNext()) {
                    loadAd(iterator.next(), iterator);
                } else {
                    loading = false;
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
        };
        // Each attempt gets a new callback holding this id and the shared iterator, which is what
        // lets a failure carry on with the next id.
        AppOpenAd.load(BaseApplication.getInstance(), adId, buildRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    public static AppOpenAdLoader getInstance() {
        if (instance == null) {
            instance = new AppOpenAdLoader();
        }
        return instance;
    }

    private LinkedHashSet<String> adIds;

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

    // A loaded ad can be shown for 55 minutes; after that it is dropped.
    public boolean canShow() {
        if (enabled && !isAdShowing && isAdAvailable() && currentActivity != null) {
            if (currentActivity.isDestroyed() || currentActivity.isFinishing()) {
                return false;
            }
            long elapsed = System.currentTimeMillis() - loadTime;
            boolean fresh = elapsed <= 3300000;
            if (!fresh) {
                // Clearing the stale ad makes isAdAvailable() false, so the next preload()
                // requests a fresh one.
                appOpenAd = null;
            }
            return fresh;
        }
        return false;
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void preload() {
        // With a showable ad and a listener, the listener is told at once. Without a listener it
        // falls through, and loadAd() returns early because an ad is cached.
        if (canShow()) {
            if (listener != null) {
                listener.onReady();
                return;
            }
        }
        // Prevents a second request chain while one is in flight.
        if (loading) {
            return;
        }

        AnalyticsLogger.logEvent("SplashA_LoadAd", null, null);

        loading = true;

        try {
            // A new set on each call; LinkedHashSet keeps the JSON order and drops duplicate ids.
            adIds = new LinkedHashSet<>();
            JSONArray adIdsArr = new JSONArray(AppPrefs.getSplashOpenId());
            // An empty stored list is replaced by one built-in id, so at least one request is
            // made.
            if (adIdsArr.length() <= 0) {
                adIdsArr.put(0, "YOUR_APP_OPEN_AD_UNIT_ID");
            }
            for (int i = 0; i < adIdsArr.length(); i++) {
                adIds.add((String) adIdsArr.get(i));
            }
            Iterator<String> iterator = adIds.iterator();
            if (iterator.hasNext()) {
                loadAd(iterator.next(), iterator);
            }
        } catch (JSONException e) {
            // If the stored ids cannot be parsed, the attempt ends here: loading is cleared and
            // onFailed() is reported.
            e.printStackTrace();
            loading = false;
            if (listener != null) {
                listener.onFailed();
            }
        }
    }

    /**
     * onReady() fires after a successful load or when preload() finds a showable ad. onFailed()
     * fires after every id has failed or the id list cannot be parsed.
     */
    public interface AppOpenAdCallback {
        void onReady();

        void onFailed();
    }
}
