package com.free.vpn.utils;

import android.util.Log;

/**
 * Event log. No analytics backend is linked, so events only go to logcat.
 */
public class AnalyticsLogger {

    public static void logEvent(String event, String key, String value) {
        Log.d("AnalyticsLogger", event + " " + key + "=" + value);
    }
}
