/*
 * Gives typed static access to a single preferences file named vpn_preference, with one getter and
 * setter pair per setting, each forwarding to the generic getX and putX helpers. The application
 * field must be assigned before any call, because every helper opens the file through it. Each
 * write uses commit, which blocks until the value is on disk, and each read passes a default that
 * is returned when the key has never been written.
 */
package app.proxy.apps;

import android.app.Application;
import android.content.SharedPreferences;

public class AppPrefs {
    /**
     * Set once at startup; while it is null, every accessor here throws a NullPointerException.
     */
    public static Application application;

    public static boolean isReloadAd() {
        return getBoolean("RELOADAD", false);
    }

    public static void setReloadAd(boolean value) {
        putBoolean("RELOADAD", value);
    }

    /**
     * Id settings default to the text [] when unset, so parsing an unset value as a JSON array
     * gives an empty array.
     */
    public static String getNaId() {
        return getString("NA_ID", "[]");
    }

    public static void setNaId(String sid) {
        putString("NA_ID", sid);
    }

    public static String getNaBackupId() {
        return getString("NA_BACKUP_ID", "[]");
    }

    public static void setNaBackupId(String sid) {
        putString("NA_BACKUP_ID", sid);
    }

    public static String getInId() {
        return getString("IN_ID", "[]");
    }

    public static void setInId(String sid) {
        putString("IN_ID", sid);
    }

    public static String getInBackupId() {
        return getString("IN_BACKUP_ID", "[]");
    }

    public static void setInBackupId(String sid) {
        putString("IN_BACKUP_ID", sid);
    }

    /**
     * Reads with the caller's default; a key stored under a different type makes the platform
     * throw ClassCastException, so each key must keep one type.
     */
    public static String getString(String key, String _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getString(key, _default);
    }

    public static void setRewardId(String sid) {
        putString("reward_id", sid);
    }

    public static String getRewardId() {
        return getString("reward_id", "[]");
    }

    public static void putString(String key, String val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, unlike the apply used by
        // AppListStore; its boolean result is dropped.
        preferences.edit().putString(key, val).commit();
    }

    public static int getInt(String key, int _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getInt(key, _default);
    }

    public static void putInt(String key, int val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        preferences.edit().putInt(key, val).commit();
    }

    public static boolean getBoolean(String key, boolean _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getBoolean(key, _default);
    }

    public static void putBoolean(String key, boolean val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        preferences.edit().putBoolean(key, val).commit();
    }

    public static long getLong(String key, long _default) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        return preferences.getLong(key, _default);
    }

    public static void putLong(String key, long val) {
        SharedPreferences preferences = application.getSharedPreferences("vpn_preference", Application.MODE_PRIVATE);
        preferences.edit().putLong(key, val).commit();
    }

    public static int getConnectWaitTime() {
        return getInt("connect_wait_time", 25);
    }

    public static void setConnectWaitTime(int val) {
        putInt("connect_wait_time", val);
    }

    public static int getConnectedAdWaitTime() {
        return getInt("connected_ad_wait_time", 25000);
    }

    public static void setConnectedAdWaitTime(int val) {
        putInt("connected_ad_wait_time", val);
    }

    public static int getUsernameSize() {
        return getInt("username_size", 1000);
    }

    public static void setUsernameSize(int val) {
        putInt("username_size", val);
    }

    /**
     * Defaults to true, so proxying the app itself is allowed until a false value is stored.
     */
    public static boolean isAllowProxySelf() {
        return getBoolean("allow_proxy_self", true);
    }

    public static void setAllowProxySelf(boolean val) {
        putBoolean("allow_proxy_self", val);
    }

    /**
     * Also reads as true when the key is absent.
     */
    public static boolean hasShowMessage() {
        return getBoolean("has_show_message", true);
    }

    public static void setHasShowMessage(boolean val) {
        putBoolean("has_show_message", val);
    }

    public static String getUserCountry() {
        return getString("USER_COUNTRY", "");
    }

    public static void setUserCountry(String val) {
        putString("USER_COUNTRY", val);
    }

    public static String getSplashOpenId() {
        return getString("SPLASH_OPEN_ID", "[]");
    }

    public static void setSplashOpenId(String val) {
        putString("SPLASH_OPEN_ID", val);
    }

    public static String getMessageBody() {
        return getString("message_body", "");
    }

    public static void setMessageBody(String val) {
        putString("message_body", val);
    }

    /**
     * An absent version reads as -1, which is below any non-negative version a caller may store.
     */
    public static int getMessageVersion() {
        return getInt("message_version", -1);
    }

    public static void setMessageVersion(int ver) {
        putInt("message_version", ver);
    }

    public static int getConpageOrder() { return getInt("conpage_order", 0); }

    public static void setConpageOrder(int order) { putInt("conpage_order", order); }

    /**
     * Each limit key and its current counter are separate entries; nothing here increments,
     * compares or resets them, so callers read, update and write each one back themselves.
     */
    public static int getAdShowCount() { return getInt("ad_show_count", 150); }

    public static void setAdShowCount(int val) { putInt("ad_show_count", val); }

    public static int getAdShowCountCurrent() { return getInt("ad_show_count_current", 0); }

    public static void setAdShowCountCurrent(int val) { putInt("ad_show_count_current", val); }

    /**
     * Stored as a long through putLong; reading it with getInt would throw, since the type must
     * match.
     */
    public static long getAdClearTime() { return getLong("ad_clear_time", 0); }

    public static void setAdClearTime(long val) { putLong("ad_clear_time", val); }

    public static boolean isAdCanBack() { return getBoolean("ad_can_back", true); }

    public static void setAdCanBack(boolean val) { putBoolean("ad_can_back", val); }

    public static int getAdClickCount() { return getInt("ad_click_count", 50); }

    public static void setAdClickCount(int val) { putInt("ad_click_count", val); }

    public static int getAdClickCountCurrent() { return getInt("ad_click_count_current", 0); }

    public static void setAdClickCountCurrent(int val) { putInt("ad_click_count_current", val); }

    /**
     * The key is uppercase, unlike its neighbours; renaming it would leave values already saved
     * under the old key unread.
     */
    public static int getAdRetryCount() { return getInt("AD_RETRY_COUNT", 2); }

    public static void setAdRetryCount(int val) { putInt("AD_RETRY_COUNT", val); }

    public static int getSplashAdType() { return getInt("splash_ad_type", 0); }

    public static void setSplashAdType(int val) { putInt("splash_ad_type", val); }

    /**
     * Default 15000, read like the other ints; changing a default only affects devices where the
     * key was never written.
     */
    public static int getSplashAdWaitTime() { return getInt("splash_ad_wait_time", 15000); }

    public static void setSplashAdWaitTime(int val) { putInt("splash_ad_wait_time", val); }

    /**
     * These two keys are written here but have no getter in this class; they can be read with
     * getInt and the same key.
     */
    public static void setSplashLayoutType(int val) { putInt("splash_layout_type", val); }

    public static void setLoadingPageType(int val) { putInt("loading_page_type", val); }
}
