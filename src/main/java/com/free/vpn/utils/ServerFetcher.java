/*
 * Fetches the server list from a remote endpoint, caches it in AppPrefs, parses it and announces
 * the outcome on the EventBus. A single shared instance holds a refreshing flag so overlapping
 * calls return at once instead of starting a second request. With defer set, a cached list under
 * an hour old is kept and no request is made. The request runs on a new thread with one retry,
 * then posts 1 on success or 2 after the second failure.
 */
package com.free.vpn.utils;

import android.text.TextUtils;

import com.free.vpn.base.BaseApplication;

import app.proxy.apps.AppPrefs;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

public class ServerFetcher {


    /**
     * Volatile because the worker thread clears it while callers read it under the method lock.
     */
    public volatile boolean refreshing = false;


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
            final long refreshTime = AppPrefs.getLong("server_refresh_time", 0);
            // Strictly more than 3,600,000 ms: after a refresh at time T, a deferred call at T+30
            // min returns early and one at T+61 min fetches.
            final boolean hourPassed = System.currentTimeMillis() - refreshTime > 60 * 60 * 1000L;

            if (!hourPassed && !TextUtils.isEmpty(AppPrefs.getString("server_data_key_new", ""))) {
                // Cleared before returning, otherwise every later call would see refreshing set
                // and do nothing.
                refreshing = false;
                return;
            }
        }

        new Thread() {

            // Shared by the recursive retries of this one thread, so at most two requests are made
            // per refresh.
            private int retryCount;

            @Override
            public void run() {
                super.run();
                requestServers(AppPrefs.getString("server_list_url", "https://servers.example/getServerApi"));
            }

            private void requestServers(String url) {
                OkHttpClient client = new OkHttpClient();

                FormBody.Builder builder = new FormBody.Builder();
                // Form fields: pkn from A_JNIUtil.c for the application, and hl as the app
                // language code.
                builder.add("pkn", A_JNIUtil.c(BaseApplication.getInstance()));
                builder.add("hl", AppUtils.getLanguageCode());
                FormBody formBody = builder.build();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.post(formBody);
                Request request = requestBuilder.build();
                String serverData;
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        serverData = response.body().string();
                        // The raw body and timestamp are saved before parsing, so the next
                        // deferred call sees the fresh list.
                        AppPrefs.putString("server_data_key_new", serverData);
                        AppPrefs.putLong("server_refresh_time", System.currentTimeMillis());
                        //parse
                        AppUtils.parseServerList(serverData);
                        EventBus.getDefault().post(1);
                        AnalyticsLogger.logEvent("getServer", "state", "success");
                    } else {
                        response.close();
                        // A failed status and an IOException take the same path: retry once with
                        // the URL reread from prefs, then log failure and post 2.
                        if (retryCount < 1) {
                            retryCount++;
                            requestServers(AppPrefs.getString("server_list_url", "https://servers.example/getServerApi"));
                        } else {
                            AnalyticsLogger.logEvent("getServer", "state", "fail");
                            EventBus.getDefault().post(2);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (retryCount < 1) {
                        retryCount++;
                        requestServers(AppPrefs.getString("server_list_url", "https://servers.example/getServerApi"));
                    } else {
                        AnalyticsLogger.logEvent("getServer", "state", "fail");
                        EventBus.getDefault().post(2);
                    }
                }
                // Also runs after a nested retry returns, so the flag is cleared once the last
                // attempt ends.
                refreshing = false;
            }
        }.start();
    }


}
