package com.free.vpn.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.proxy.apps.AppPrefs;
import app.proxy.model.BackgroundEvent;

import com.free.vpn.activity.SplashA;
import com.free.vpn.utils.BillingManager;
import com.free.vpn.utils.ServerFetcher;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide state. Counts started activities: when the count drops to 0 the app is in the
 * background and a BackgroundEvent is posted; when it comes back, SplashA is started with
 * "fromRelive" (an app-open ad, then it finishes) unless ad showing is suppressed or the user is
 * VIP.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static BaseApplication instance;

    public Activity currentActivity;
    /**
     * Set once the home screen's hand guide has been used; MainA skips the guide while it holds.
     */
    public boolean handGuideUsed;
    /**
     * True only while a full-screen rewarded ad is on screen; the ad callbacks set and clear it.
     */
    public boolean rewardedAdShowing;

    private int startedCount;
    private boolean wentBackground;
    private boolean adShowSuppressed;
    private BillingManager billingManager;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPrefs.application = this;
        registerActivityLifecycleCallbacks(this);
        billingManager = new BillingManager(this);
        ServerFetcher.getInstance().refreshServers(true);
    }

    public BillingManager getVpnStateManager() {
        return billingManager;
    }

    public boolean isAppForeground() {
        return startedCount > 0;
    }

    public void setAdShowSuppressed(boolean suppressed) {
        adShowSuppressed = suppressed;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        if (startedCount == 1 && wentBackground) {
            wentBackground = false;
            if (!adShowSuppressed && !AppPrefs.getBoolean("is_vip", false) && !(activity instanceof SplashA)) {
                Intent intent = new Intent(activity, SplashA.class);
                intent.putExtra("fromRelive", true);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0) {
            wentBackground = true;
            EventBus.getDefault().post(new BackgroundEvent());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
