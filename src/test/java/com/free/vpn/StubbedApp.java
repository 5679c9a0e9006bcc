package com.free.vpn;

import com.free.vpn.base.BaseApplication;

import java.io.IOException;

import stub.backend.StubBackend;

/**
 * The app as tests and the README's start command run it: the backend stand-in from stubs/ runs
 * on loopback, and the three URL settings point at it before BaseApplication starts.
 * robolectric.properties names this class as the application.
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

    @Override
    public void onCreate() {
        getSharedPreferences("vpn_preference", MODE_PRIVATE).edit()
                .putString("server_list_url", BACKEND.serverListUrl())
                .putString("geo_ip_url", BACKEND.geoIpUrl())
                .putString("speed_test_url", BACKEND.downloadUrl())
                .commit();
        super.onCreate();
    }
}
