/*
 * Supplies the shared rewarded ad for the base loader: adIds parses the reward id list, requestAd
 * adapts the SDK load to the base callback, and getRewardedAd hands the held ad out through
 * takeAd.
 */
package app.ads.loader;

import androidx.annotation.NonNull;

import com.free.vpn.base.BaseApplication;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.json.JSONArray;
import org.json.JSONException;

import app.proxy.apps.AppPrefs;

/**
 * The process-wide rewarded ad: the reward ids are tried in order; the ad is taken with
 * getRewardedAd.
 */
public class RewardedAdLoader extends FullScreenAdLoader<RewardedAd> {

    private static RewardedAdLoader instance;

    private RewardedAdLoader() {
        // Used by the base load only when the reward id list is empty.
        super("YOUR_REWARDED_AD_UNIT_ID");
    }

    public static RewardedAdLoader getInstance() {
        if (instance == null) {
            instance = new RewardedAdLoader();
        }
        return instance;
    }

    @Override
    JSONArray adIds() throws JSONException {
        // A string that is not a JSON array throws JSONException; load catches it, clears loading
        // and calls onAdFailed without starting the retry timer.
        return new JSONArray(AppPrefs.getRewardId());
    }

    @Override
    void requestAd(String adId, final AdLoadCallback<RewardedAd> callback) {
        // Both SDK outcomes are forwarded unchanged, so the base callback decides whether to try
        // the next id or retry.
        RewardedAd.load(BaseApplication.getInstance(), adId, new AdRequest.Builder().build(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        callback.onAdLoaded(rewardedAd);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        callback.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    public RewardedAd getRewardedAd() {
        return takeAd();
    }
}
