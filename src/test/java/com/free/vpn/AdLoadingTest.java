/*
 * Robolectric tests of the app's ad loaders and show limits: AdRequest.noFill decides whether each
 * load fails or fills, and running main-looper tasks delivers the answers. They check that a round
 * asks the main ids and then the backup ids without repeats and stops at the first fill, that a
 * failed round is retried after three seconds only with reload on, that handing out an ad counts a
 * show and loads a replacement, that an unreadable id list fails at once, and that the show and
 * click limits stop both showing and loading until the clear time passes.
 */
package com.free.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.AdViewUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.loader.AppOpenAdLoader;
import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.NativeAdCallback;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppPrefs;

/**
 * The ad loaders over the ads stand-in. The stand-in answers each load with one task on
 * the main looper and does not report the unit id, so the ids a round tries are counted as the
 * answers it takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLoadingTest {

    /**
     * Runs every task due now, including tasks those tasks post; delayed tasks stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialTriesMainThenBackupIdsUntilOneFillsAndHandsTheAdOutOnce() {
        InterstitialAdLoader loader = InterstitialAdLoader.getInstance();
        AppPrefs.setInId("[\"in-1\",\"in-2\"]");
        AppPrefs.setInBackupId("[\"in-2\",\"in-3\"]");
        // Static flag: every load answers with no fill until it is set back to false.
        AdRequest.noFill = true;
        assertFalse(AdManager.getInstance().ensureInterstitialLoaded());
        int answers = 0;
        // One task per pass while a round is on; the cap of 10 ends the loop if the round never
        // stops.
        for (; loader.loading && answers < 10; answers++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // in-1, in-2, in-3: the repeated in-2 is asked once.
        assertEquals(3, answers);

        // A new round: the first answer, for in-1, still gets no fill, then in-2 is answered with
        // fill on.
        AdManager.getInstance().ensureInterstitialLoaded();
        shadowOf(Looper.getMainLooper()).runOneTask();
        AdRequest.noFill = false;
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The second id filled, and the round stopped there.
        assertFalse(loader.loading);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertTrue(AdManager.getInstance().ensureInterstitialLoaded());
        InterstitialAd ad = AdManager.getInstance().getInterstitialAd();
        assertNotNull(ad);
        // Handing the ad out empties the cache; the replacement load answers on the next idle with
        // a different object.
        assertFalse(loader.hasCachedAd());
        idle();
        assertTrue(loader.hasCachedAd());
        assertTrue(ad != AdManager.getInstance().getInterstitialAd());
    }

    @Test
    public void failedRoundIsRetriedAfterThreeSecondsOnlyWhenReloadIsOn() {
        NativeAdLoader loader = NativeAdLoader.getInstance();
        AdRequest.noFill = true;
        assertFalse(AdManager.getInstance().ensureNativeLoaded());
        idle();
        AdRequest.noFill = false;
        // Four seconds with fill on still bring nothing, since reload is not yet on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(loader.hasCachedAd());
        assertNull(AdManager.getInstance().getNativeAd());

        // With reload on, the failed round is followed by a retry 3 seconds later.
        AppPrefs.setReloadAd(true);
        AdRequest.noFill = true;
        loader.load(null, false, false);
        idle();
        assertFalse(loader.loading);
        AdRequest.noFill = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(loader.hasCachedAd());
        assertNotNull(AdManager.getInstance().getNativeAd());
    }

    @Test
    public void takingAnAdCountsAShowNotAClick() {
        NativeAdLoader.getInstance().load(null, false, false);
        SecondaryNativeAdLoader.getInstance().load(null, false, false);
        idle();
        assertNotNull(AdManager.getInstance().getNativeAd());
        // getNativeAd and takeAd each count one show.
        SecondaryNativeAdLoader.getInstance().takeAd();
        assertEquals(2, AppPrefs.getAdShowCountCurrent());
        assertEquals(0, AppPrefs.getAdClickCountCurrent());
    }

    @Test
    public void unreadableIdListEndsTheLoadAndTellsTheCaller() {
        AppPrefs.setNaId("not a list");
        AppPrefs.setSplashOpenId("not a list");
        List<String> told = new ArrayList<>();
        NativeAdLoader.getInstance().load(new NativeAdCallback() {
            public void onAdLoaded(NativeAd nativeAd) { told.add("loaded"); }
            public void onAdFailed() { told.add("failed"); }
        }, false, false);
        AppOpenAdLoader appOpen = AppOpenAdLoader.getInstance();
        appOpen.listener = new AppOpenAdLoader.AppOpenAdCallback() {
            public void onReady() { told.add("ready"); }
            public void onFailed() { told.add("open failed"); }
        };
        // No idle before the checks: both failures are reported during the calls, in call order.
        appOpen.preload();
        assertFalse(NativeAdLoader.getInstance().loading);
        assertFalse(appOpen.loading);
        assertEquals(Arrays.asList("failed", "open failed"), told);
    }

    @Test
    public void appOpenPreloadWithAHeldAdThatCannotShowLeavesNoLoadRunning() {
        AppOpenAdLoader loader = AppOpenAdLoader.getInstance();
        loader.preload();
        idle();
        assertNotNull(loader.appOpenAd);
        loader.preload(); // not enabled, so the held ad cannot show
        assertFalse(loader.loading);
    }

    @Test
    public void canShowAdStopsAtShowAndClickLimitsUntilTheDailyClear() {
        // The limits under test: 2 shows and 1 click.
        AppPrefs.setAdShowCount(2);
        AppPrefs.setAdClickCount(1);
        assertTrue(AdViewUtils.canShowAd());
        AdViewUtils.incrementAdShowCount();
        assertTrue(AdViewUtils.canShowAd());
        AdViewUtils.incrementAdShowCount();
        // Two shows reach the limit of 2.
        assertFalse(AdViewUtils.canShowAd());
        // The loaders stop asking too.
        assertFalse(AdManager.getInstance().ensureInterstitialLoaded());
        assertFalse(InterstitialAdLoader.getInstance().loading);

        // The stored clear time has passed (the app reads the wall clock, not Robolectric's).
        AppPrefs.setAdClearTime(System.currentTimeMillis() - 1);
        // Passing the clear time resets the counts, so showing is allowed until one click reaches
        // the click limit of 1.
        assertTrue(AdViewUtils.canShowAd());
        AdViewUtils.incrementAdClickCount();
        assertFalse(AdViewUtils.canShowAd());
    }
}
