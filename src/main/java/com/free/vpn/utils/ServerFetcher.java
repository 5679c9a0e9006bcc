package com.free.vpn.utils;

import android.text.TextUtils;

import com.free.vpn.base.BaseApplication;

import app.proxy.apps.AppPrefs;

import g.b0;
import g.q;
import g.w;
import g.z;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class ServerFetcher {


    public boolean refreshing = false;


    private static ServerFetcher instance;

    private ServerFetcher() {
    }

    public static ServerFetcher getInstance() {
        if (instance == null) {
            instance = new ServerFetcher();
        }
        return instance;
    }

    public synchronized void refreshServers(boolean defer) {
        if (refreshing) {
            return;
        }
        refreshing = true;

        if (defer) {
            //需要判断时间间隔
            final long refreshTime = AppPrefs.getLong2("server_refresh_time", 0);
            final boolean flag = System.currentTimeMillis() - refreshTime > 60 * 60 * 1000L;

            if (!flag && !TextUtils.isEmpty(AppPrefs.getString2("server_data_key_new", ""))) {
                refreshing = false;
                return;
            }
        }

        new Thread() {

            private int retryCount;

            @Override
            public void run() {
                super.run();
                requestServers("https://servers.example/getServerApi");
            }

            private void requestServers(String url) {
                w client = new w();

                q.a builder = new q.a();
                builder.a("pkn", A_JNIUtil.c(BaseApplication.getInstance()));
                builder.a("hl", AppUtils.getLanguageCode());
                q formBody = builder.b();

                z.a requestBuilder = new z.a();
                requestBuilder.h(url);
                requestBuilder.f(formBody);
                z request = requestBuilder.a();
                String serverData;
                try {
                    b0 response = client.q(request).execute();
                    if (response.O()) {
                        serverData = response.n().N();
                        AppPrefs.putString2("server_data_key_new", serverData);
                        AppPrefs.putLong2("server_refresh_time", System.currentTimeMillis());
                        //parse
                        AppUtils.parseServerList(serverData);
                        EventBus.getDefault().post(1);
                        AnalyticsLogger.logEvent("getServer", "state", "success");
                    } else {
                        if (retryCount < 1) {
                            retryCount++;
                            requestServers("https://servers.example/getServerApi");
                        } else {
                            AnalyticsLogger.logEvent("getServer", "state", "fail");
                            EventBus.getDefault().post(2);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (retryCount < 1) {
                        retryCount++;
                        requestServers("https://servers.example/getServerApi");
                    } else {
                        AnalyticsLogger.logEvent("getServer", "state", "fail");
                        EventBus.getDefault().post(2);
                    }
                }
                refreshing = false;
            }
        }.start();
    }


}
