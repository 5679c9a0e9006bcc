package com.free.vpn;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.utils.AdManager;
import com.free.vpn.utils.ServerFetcher;
import com.free.vpn.utils.VpnManager;
import com.free.vpn.utils.VpnController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import de.blinkt.openvpn.core.OpenVPNService;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;

import app.ads.loader.AppOpenAdLoader;
import app.ads.loader.InterstitialAdLoader;
import app.ads.loader.NativeAdLoader;
import app.ads.loader.RewardedAdLoader;
import app.ads.loader.SecondaryNativeAdLoader;
import app.proxy.apps.AppListStore;

import stub.backend.StubBackend;

/**
 * The app as tests and the README's start command run it: the backend stand-in from stubs/ runs
 * on loopback, and the three URL settings point at it before BaseApplication starts.
 * robolectric.properties names this class as the application. Robolectric keeps static fields
 * from one test to the next, so each start first drops the process-wide state that a new process
 * would not have: the app's singletons, EventBus's default bus and the stand-ins' test hooks.
 */
public class StubbedApp extends BaseApplication {
    public static final StubBackend BACKEND = new StubBackend();

    static {
        try {
            BACKEND.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Class<?>[] SINGLETONS = {AppListStore.class, NativeAdLoader.class,
            SecondaryNativeAdLoader.class, InterstitialAdLoader.class, RewardedAdLoader.class,
            AppOpenAdLoader.class, AdManager.class, VpnManager.class, VpnController.class,
            ServerFetcher.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> type : SINGLETONS) {
                clear(type, "instance");
            }
            clear(EventBus.class, "defaultInstance");
            // The broadcast bus still holds every earlier VpnManager's receiver; the VPN states
            // are statics of their own.
            clear(LocalBroadcastManager.class, "mInstance");
            set(VpnController.class, "state", 0);
            set(VpnManager.class, "connectionStatus", 0);
            set(OpenVPNService.class, "state", "IDLE");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppOpenAdLoader.isAdShowing = false;
        AdRequest.noFill = false;
        FullScreenContentCallback.failShow = false;
        BillingClient.reset();
        getSharedPreferences("vpn_preference", MODE_PRIVATE).edit()
                .putString("server_list_url", BACKEND.serverListUrl())
                .putString("geo_ip_url", BACKEND.geoIpUrl())
                .putString("speed_test_url", BACKEND.downloadUrl())
                .commit();
        super.onCreate();
    }

    private static void clear(Class<?> type, String field) throws ReflectiveOperationException {
        set(type, field, null);
    }

    private static void set(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
