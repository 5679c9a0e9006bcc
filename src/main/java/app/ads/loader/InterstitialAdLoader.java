/*
 * Supplies the shared interstitial ad for the base loader: adIds lists the main ids followed by
 * the backup ids, requestAd adapts the SDK load to the base callback, and getInterstitialAd hands
 * the held ad out through takeAd. The order of ids, expiry and retries all come from
 * FullScreenAdLoader.
 */
package app.ads.loader;

import androidx.annotation.NonNull;

import com.free.vpn.base.BaseApplication;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONArray;
import org.json.JSONException;

import app.proxy.apps.AppPrefs;

/**
 * The process-wide interstitial ad: the main ids, then the backup ids, are tried in order; the ad
 * is taken with getInterstitialAd.
 */
public class InterstitialAdLoader extends FullScreenAdLoader<InterstitialAd> {

    private static InterstitialAdLoader instance;

    private InterstitialAdLoader() {
        // The base load puts this id in when the combined id list is empty.
        super("YOUR_INTERSTITIAL_AD_UNIT_ID");
    }

    public static InterstitialAdLoader getInstance() {
        if (instance == null) {
            instance = new InterstitialAdLoader();
        }
        return instance;
    }

    @Override
    JSONArray adIds() throws JSONException {
        JSONArray adIdsArr = new JSONArray(AppPrefs.getInId());
        // Backup ids are appended after the main ids, so they are tried only once every main id
        // has failed; an id in both lists is tried once, at its main position. A string in either
        // pref that is not a JSON array throws, and load reports that as onAdFailed.
        JSONArray backupArr = new JSONArray(AppPrefs.getInBackupId());
        for (int i = 0; i < backupArr.length(); i++) {
            adIdsArr.put(backupArr.get(i));
        }
        return adIdsArr;
    }

    @Override
    void requestAd(String adId, final AdLoadCallback<InterstitialAd> callback) {
        InterstitialAd.load(BaseApplication.getInstance(), adId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        callback.onAdLoaded(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        callback.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    public InterstitialAd getInterstitialAd() {
        return takeAd();
    }
}
