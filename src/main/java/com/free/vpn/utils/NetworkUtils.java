/*
 * Reads the current network for display: a bytes-per-second formatter, the connected Wi-Fi SSID,
 * and a small integer code for the active network type. Each method asks the system service on
 * every call and keeps no state.
 */
package com.free.vpn.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.text.DecimalFormat;

public class NetworkUtils {
    /**
     * Picks the largest binary unit that gives a value of at least 1 and formats it with two
     * decimals. Examples: 1536 → 1.5 → "1.50 KB/s", and 3,145,728 → "3.00 MB/s". Below 1024 the
     * raw long is printed, e.g. "512 B/s".
     */
    public static String formatSpeed(long speed) {
        DecimalFormat df = new DecimalFormat("###.00");
        String result;
        if (speed / 1024f / 1024f / 1024f >= 1) {
            result = df.format(speed / 1024f / 1024f / 1024f) + " GB/s";
        } else if (speed / 1024f / 1024f >= 1) {
            result = df.format(speed / 1024f / 1024f) + " MB/s";
        } else if (speed / 1024f >= 1) {
            result = df.format(speed / 1024f) + " KB/s";
        } else {
            result = speed + " B/s";
        }
        return result;
    }

    public static String getWifiSsid(Context context) {
        WifiManager mWifiManager = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * Returns 1 for available Wi-Fi, 0 for available mobile data, and -1 for anything else,
     * including no network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }

        if (activeNetwork != null && activeNetwork.isAvailable()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }

        return -1;
    }
}
