package app.proxy.apps;

import android.app.Application;
import android.content.SharedPreferences;

/**
 * Static accessors over the "vpn_preference" file. application must be assigned before any call,
 * otherwise every accessor throws NullPointerException.
 */
public class AppPrefs {
    public static Application application;

    public static boolean isReloadAd() {
        return getBoolean2("RELOADAD", false);
    }

    public static void setReloadAd(boolean value) {
        putBoolean2("RELOADAD", value);
    }

    /**
     * The id getters here and below default to the literal text "[]" when the key was never
     * written.
     */
    public static String getNaId() {
        return getString2("NA_ID", "[]");
    }

    public static void setNaId(String sid) {
        putString2("NA_ID", sid);
    }

    public static String getNaBackupId() {
        return getString2("NA_BACKUP_ID", "[]");
    }

    public static void setNaBackupId(String sid) {
        putString2("NA_BACKUP_ID", sid);
    }

    public static String getInId() {
        return getString2("IN_ID", "[]");
    }

    public static void setInId(String sid) {
        putString2("IN_ID", sid);
    }

    public static String getInBackupId() {
        return getString2("IN_BACKUP_ID", "[]");
    }

    public static void setInBackupId(String sid) {
        putString2("IN_BACKUP_ID", sid);
    }

    /**
     * The default is returned only when the key is absent. A key stored with a different type
     * makes SharedPreferences throw ClassCastException, so each key must always be used with one
     * type.
     */
    public static String getString2(String key, String _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getString(key, _default);
    }

    public static void setRewardId(String sid) {
        putString2("reward_id", sid);
    }

    public static String getRewardId() {
        return getString2("reward_id", "[]");
    }

    public static void putString2(String key, String val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread and its success result is ignored.
        // The other put methods behave the same way.
        preferences.edit().putString(key, val).commit();
    }

    public static int getInt2(String key, int _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getInt(key, _default);
    }

    public static void putInt2(String key, int val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        preferences.edit().putInt(key, val).commit();
    }

    public static boolean getBoolean2(String key, boolean _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getBoolean(key, _default);
    }

    public static void putBoolean2(String key, boolean val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        preferences.edit().putBoolean(key, val).commit();
    }

    public static long getLong2(String key, long _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getLong(key, _default);
    }

    public static void putLong2(String key, long val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        preferences.edit().putLong(key, val).commit();
    }

    /**
     * The default is 25, three orders of magnitude below the ad wait defaults (25000 and 15000),
     * so check what each caller expects before reusing a value.
     */
    public static int getConnectWaitTime() {
        return getInt2("connect_wait_time", 25);
    }

    public static void setConnectWaitTime(int val) {
        putInt2("connect_wait_time", val);
    }

    public static int getConnectedAdWaitTime() {
        return getInt2("connected_ad_wait_time", 25000);
    }

    public static void setConnectedAdWaitTime(int val) {
        putInt2("connected_ad_wait_time", val);
    }

    public static int getUsernameSize() {
        return getInt2("username_size", 1000);
    }

    public static void setUsernameSize(int val) {
        putInt2("username_size", val);
    }

    public static boolean isAllowProxySelf() {
        return getBoolean2("allow_proxy_self", true);
    }

    public static void setAllowProxySelf(boolean val) {
        putBoolean2("allow_proxy_self", val);
    }

    public static boolean hasShowMessage() {
        return getBoolean2("has_show_message", true);
    }

    public static void setHasShowMessage(boolean val) {
        putBoolean2("has_show_message", val);
    }

    public static String getUserCountry() {
        return getString2("USER_COUNTRY", "");
    }

    public static void setUserCountry(String val) {
        putString2("USER_COUNTRY", val);
    }

    public static String getSplashOpenId() {
        return getString2("SPLASH_OPEN_ID", "[]");
    }

    public static void setSplashOpenId(String val) {
        putString2("SPLASH_OPEN_ID", val);
    }

    public static String getMessageBody() {
        return getString2("message_body", "");
    }

    public static void setMessageBody(String val) {
        putString2("message_body", val);
    }

    /**
     * The default is -1, so any stored version of 0 or above differs from the never-set state.
     */
    public static int getMessageVersion() {
        return getInt2("message_version", -1);
    }

    public static void setMessageVersion(int ver) {
        putInt2("message_version", ver);
    }

    public static int getConpageOrder() { return getInt2("conpage_order", 0); }

    public static void setConpageOrder(int order) { putInt2("conpage_order", order); }

    /**
     * This limit pairs with ad_show_count_current below. The counter starts at 0 and the limit
     * defaults to 150.
     */
    public static int getAdShowCount() { return getInt2("ad_show_count", 150); }

    public static void setAdShowCount(int val) { putInt2("ad_show_count", val); }

    public static int getAdShowCountCurrent() { return getInt2("ad_show_count_current", 0); }

    public static void setAdShowCountCurrent(int val) { putInt2("ad_show_count_current", val); }

    /**
     * Stored as a long; 0 when never set.
     */
    public static long getAdClearTime() { return getLong2("ad_clear_time", 0); }

    public static void setAdClearTime(long val) { putLong2("ad_clear_time", val); }

    public static boolean isAdCanBack() { return getBoolean2("ad_can_back", true); }

    public static void setAdCanBack(boolean val) { putBoolean2("ad_can_back", val); }

    /**
     * This limit pairs with ad_click_count_current. The counter starts at 0 and the limit defaults
     * to 50.
     */
    public static int getAdClickCount() { return getInt2("ad_click_count", 50); }

    public static void setAdClickCount(int val) { putInt2("ad_click_count", val); }

    public static int getAdClickCountCurrent() { return getInt2("ad_click_count_current", 0); }

    public static void setAdClickCountCurrent(int val) { putInt2("ad_click_count_current", val); }

    /**
     * The retry count defaults to 2 when unset.
     */
    public static int getAdRetryCount() { return getInt2("AD_RETRY_COUNT", 2); }

    public static void setAdRetryCount(int val) { putInt2("AD_RETRY_COUNT", val); }

    public static int getSplashAdType() { return getInt2("splash_ad_type", 0); }

    public static void setSplashAdType(int val) { putInt2("splash_ad_type", val); }

    public static int getSplashAdWaitTime() { return getInt2("splash_ad_wait_time", 15000); }

    public static void setSplashAdWaitTime(int val) { putInt2("splash_ad_wait_time", val); }

    public static void setSplashLayoutType(int val) { putInt2("splash_layout_type", val); }

    public static void setLoadingPageType(int val) { putInt2("loading_page_type", val); }
}
