/*
 * Static helpers used across the app: a coin balance and its exchange for time-limited fast-server
 * access, number, duration and locale formatting, parsing of the cached server-list JSON into
 * free, VIP and fast lists, and launchers for the browser, Play Store, share sheet and in-app
 * screens. Coin and expiry state live only in AppPrefs under "COINS" and
 * "FAST_SERVER_EXPIRED_DATE", so exchangeCoinsForDays and isFastServerExpired agree through those
 * keys. parseServerList also writes the default-server keys that VpnController reads back when it
 * builds its default profile. Most activity launches go through the application context with
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting from outside an activity.
 */
package com.free.vpn.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.proxy.apps.AppPrefs;

import com.free.vpn.activity.FaqA;
import com.free.vpn.activity.FeedBackA;
import com.free.vpn.base.BaseApplication;
import com.free.vpn.bean.ServerBean;
import com.free.vpn.bean.ServerListHolder;
import com.secure.proxy.freevpn.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {

    /**
     * Adds count to the stored balance, and a negative count subtracts. The value is read and
     * written in two separate calls, with no bounds or overflow check.
     */
    public static void addCoins(int count) {
        AppPrefs.putInt("COINS",
                AppPrefs.getInt("COINS", 0) + count);
    }

    public static String formatNumber(String number) {
        // The grouping pattern has no fraction digits, so "1234567.8" becomes "1,234,568", using
        // the default locale's separator. Non-numeric input makes parseDouble throw
        // NumberFormatException, which is not caught here.
        DecimalFormat df = new DecimalFormat(",###");
        return df.format(Double.parseDouble(number));
    }

    /**
     * Compares two lists as multisets by sorting both and walking them pairwise. The sort is in
     * place, so the callers' lists come back reordered, and the elements must be non-null and
     * mutually comparable. Example: [3,1,2] and [2,3,1] both become [1,2,3] and match.
     */
    public static <T extends Comparable<T>> boolean containsSameItems(List<T> a, List<T> b) {
        // Lists of different sizes can never match, so the sort is skipped.
        if (a.size() != b.size()) {
            return false;
        }

        Collections.sort(a);
        Collections.sort(b);

        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Spends coins for fast-server time. When the balance is short it returns false with a toast
     * and changes nothing.
     */
    public static boolean exchangeCoinsForDays(int coins) {
        if (coins > AppPrefs.getInt("COINS", 0)) {
            Toast.makeText(BaseApplication.getInstance(),
                    BaseApplication.getInstance().getString(R.string.coins_not_enough),
                    Toast.LENGTH_SHORT).show();
            return false;
        }

        // The balance is debited before the day count is looked up, so an amount not in the table
        // below still costs coins and grants the default of 1 day.
        AppPrefs.putInt("COINS",
                AppPrefs.getInt("COINS", 0) - coins);

        // Maps the fixed offers to days: 2000 or 3000 → 1, 5000 → 3, 10000 → 7, 18000 → 15, 30000
        // → 30.
        int days = 1;
        if (coins == 2000 || coins == 3000) {
            days = 1;
        } else if (coins == 5000) {
            days = 3;
        } else if (coins == 10000) {
            days = 7;
        } else if (coins == 18000) {
            days = 15;
        } else if (coins == 30000) {
            days = 30;
        }

        // An expired pass restarts from now. A live one is extended from its current end. For
        // example, 5000 coins adds 3 × 86,400,000 = 259,200,000 ms.
        if (AppUtils.isFastServerExpired()) {
            AppPrefs.putLong("FAST_SERVER_EXPIRED_DATE",
                    System.currentTimeMillis() + 1000L * 24 * 60 * 60 * days);
        } else {
            // The fallback to now never applies here, because not-expired means a stored date
            // later than now exists.
            AppPrefs.putLong("FAST_SERVER_EXPIRED_DATE",
                    AppPrefs.getLong("FAST_SERVER_EXPIRED_DATE",
                            System.currentTimeMillis()) + 1000L * 24 * 60 * 60 * days);
        }

        Toast.makeText(BaseApplication.getInstance(),
                BaseApplication.getInstance().getString(R.string.exchange_success),
                Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Shows elapsed seconds as mm:ss under one hour and hh:mm:ss from one hour up, and zero or
     * negative gives "00:00". Example: 45 → "00:45", 125 → "02:05", and 3725 is 1 h 2 min 5 s →
     * "01:02:05".
     */
    public static String formatDuration(long seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        if (seconds < 60) {
            return String.format(Locale.getDefault(), "00:%02d", seconds % 60);
        }
        if (seconds < 60 * 60) {
            return String.format(Locale.getDefault(), "%02d:%02d",
                    seconds / 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * A country stored in preferences wins over the device locale, and "" is returned when neither
     * gives one.
     */
    public static String getCountryCode() {
        if (!TextUtils.isEmpty(AppPrefs.getUserCountry())) {
            return AppPrefs.getUserCountry();
        }

        Locale locale;
        // API 24 (N) added a locale list whose first entry is the primary locale. Older releases
        // expose only the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = BaseApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
        }
        if (locale != null && !TextUtils.isEmpty(locale.getCountry())) {
            return locale.getCountry();
        }
        return "";
    }

    /**
     * Uses only the device locale, unlike getCountryCode, which prefers the stored user country.
     */
    public static String getLanguageCode() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = BaseApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
        }
        if (locale != null) {
            return locale.getLanguage();
        }
        return "";
    }

    /**
     * Builds three lists from the "free", "vip" and "fast" JSON arrays and names each entry by its
     * index field. "NA" gives just the country name. "DEFAULT" gives the localized default name,
     * puts the entry first and saves its address. Any other value is appended to the country name
     * after a space. Empty or null json yields three empty lists.
     */
    public static ServerListHolder parseServerList(String json) {
        ServerListHolder holder = new ServerListHolder();
        ArrayList<ServerBean> free = new ArrayList<>();
        ArrayList<ServerBean> premium = new ArrayList<>();
        ArrayList<ServerBean> recommended = new ArrayList<>();
        // Any failure, such as a missing array key, jumps to the catch. Sections already parsed
        // are kept, later ones stay empty, and the holder is still returned.
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);

                JSONArray jsonArray = jsonObject.getJSONArray("free");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ServerBean bean = new ServerBean(jsonArray.getJSONObject(i));
                    // An empty or null index reaches the final else branch and is appended to the
                    // country name as it is.
                    bean.setVip(false);
                    if (!TextUtils.isEmpty(bean.getIndex()) && bean.getIndex().equals("NA")) {
                        bean.setDisplayName(CountryNames.getCountryName(bean.getCountryCode()));
                    } else if (!TextUtils.isEmpty(bean.getIndex()) && bean.getIndex().equals("DEFAULT")) {
                        bean.setDisplayName(BaseApplication.getInstance().getString(R.string.server_name_default));
                        // Inserted at position 0 so the default entry leads the list. If several
                        // entries are marked DEFAULT, the last one ends up first and its values
                        // overwrite the saved keys.
                        free.add(0, bean);

                        AppPrefs.putString("default_server", bean.getServerIp());
                        AppPrefs.putString("default_server_country_code", bean.getCountryCode());
                        // DEFAULT_PORT and DEFAULT_ID are shared by all three sections, so the
                        // last DEFAULT entry parsed, in free, vip, fast order, decides them.
                        AppPrefs.putInt("DEFAULT_PORT", bean.getPort());
                        AppPrefs.putString("DEFAULT_ID", bean.getId());
                        // Skips the append below, because the bean was already inserted at the
                        // front.
                        continue;
                    } else {
                        bean.setDisplayName(CountryNames.getCountryName(bean.getCountryCode()) +
                                " " + bean.getIndex());
                    }
                    free.add(bean);
                }

                jsonArray = jsonObject.getJSONArray("vip");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ServerBean bean = new ServerBean(jsonArray.getJSONObject(i));
                    // Same naming rules as the free section, but beans are marked VIP and the
                    // default entry goes to the _vip keys.
                    bean.setVip(true);
                    if (!TextUtils.isEmpty(bean.getIndex()) && bean.getIndex().equals("NA")) {
                        bean.setDisplayName(CountryNames.getCountryName(bean.getCountryCode()));
                    } else if (!TextUtils.isEmpty(bean.getIndex()) && bean.getIndex().equals("DEFAULT")) {
                        bean.setDisplayName(BaseApplication.getInstance().getString(R.string.server_name_default));
                        premium.add(0, bean);

                        AppPrefs.putString("default_server_vip", bean.getServerIp());
                        AppPrefs.putString("default_server_country_code_vip", bean.getCountryCode());
                        AppPrefs.putInt("DEFAULT_PORT", bean.getPort());
                        AppPrefs.putString("DEFAULT_ID", bean.getId());
                        continue;
                    } else {
                        bean.setDisplayName(CountryNames.getCountryName(bean.getCountryCode()) +
                                " " + bean.getIndex());
                    }
                    premium.add(bean);
                }

                jsonArray = jsonObject.getJSONArray("fast");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ServerBean bean = new ServerBean(jsonArray.getJSONObject(i));
                    // Fast beans set the fast flag and leave vip untouched.
                    // VpnController.loadFastServer takes the first bean of this list.
                    bean.setFast(true);
                    if (!TextUtils.isEmpty(bean.getIndex()) && bean.getIndex().equals("NA")) {
                        bean.setDisplayName(CountryNames.getCountryName(bean.getCountryCode()));
                    } else if (!TextUtils.isEmpty(bean.getIndex()) && bean.getIndex().equals("DEFAULT")) {
                        bean.setDisplayName(BaseApplication.getInstance().getString(R.string.server_name_default));
                        recommended.add(0, bean);

                        AppPrefs.putString("default_server_fast", bean.getServerIp());
                        AppPrefs.putString("default_server_country_code_fast", bean.getCountryCode());
                        AppPrefs.putInt("DEFAULT_PORT", bean.getPort());
                        AppPrefs.putString("DEFAULT_ID", bean.getId());
                        continue;
                    } else {
                        bean.setDisplayName(CountryNames.getCountryName(bean.getCountryCode()) +
                                " " + bean.getIndex());
                    }
                    recommended.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Free servers are stored as the holder's all-servers list.
        holder.setAllServers(free);
        holder.setPremiumServers(premium);
        holder.setRecommendedServers(recommended);

        return holder;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * True when the stored country is exactly "CN", or else when the device locale has language zh
     * and country CN, compared case-insensitively. A stored country other than CN does not stop
     * the locale check.
     */
    public static boolean isChineseLocale() {
        if (!TextUtils.isEmpty(AppPrefs.getUserCountry())
                && AppPrefs.getUserCountry().equals("CN")) {
            return true;
        }

        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = BaseApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = BaseApplication.getInstance().getResources().getConfiguration().locale;
        }
        if (locale != null
                && !TextUtils.isEmpty(locale.getLanguage())
                && locale.getLanguage().equalsIgnoreCase("zh")
                && !TextUtils.isEmpty(locale.getCountry())
                && locale.getCountry().equalsIgnoreCase("CN")) {
            return true;
        }
        return false;
    }

    public static boolean isFastServerExpired() {
        // A missing key defaults to 0, so a user who never exchanged coins always counts as
        // expired.
        return System.currentTimeMillis() >= AppPrefs.getLong(
                "FAST_SERVER_EXPIRED_DATE", 0L);
    }

    public static boolean isAndroidLollipopOrLater() {
        // Lollipop is API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    /**
     * Reports the active network's availability as the platform gives it. No request is made to
     * confirm internet access.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            return true;
        }

        return false;
    }

    /**
     * Opens any URI in a matching viewer from the application context. If no app handles it, the
     * exception is only logged and nothing opens.
     */
    public static void openUrl(String url) {
        Context context = BaseApplication.getInstance().getApplicationContext();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The details id is the "update_url" preference when present, and otherwise this app's own
     * package name.
     */
    public static void openAppStorePage() {
        Context context = BaseApplication.getInstance().getApplicationContext();

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id="
                        + AppPrefs.getString("update_url",
                        BaseApplication.getInstance().getPackageName())));
        // Pinning the Play Store package makes startActivity fail when that app is absent. The
        // catch then opens the same URL without a package, so any browser can take it.
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

            openUrl("https://play.google.com/store/apps/details?id="
                    + AppPrefs.getString("update_url",
                    BaseApplication.getInstance().getPackageName()));
        }
    }

    /**
     * Runs without FLAG_ACTIVITY_NEW_TASK or a catch, and Android needs that flag when the context
     * is not an activity.
     */
    public static void shareApp(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Check out this VPN app. It's extremely fast and free to use. You should install it NOW!  " +
                        "https://play.google.com/store/apps/details?id="
                        + BaseApplication.getInstance().getPackageName());
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent,
                context.getString(R.string.sanp_menu_item_share)));
    }

    /**
     * Launches any activity class from the application context. Failures are only logged.
     */
    public static void startActivityByClass(final Class clazz) {
        Context c = BaseApplication.getInstance();
        Intent intent = new Intent(c, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openFaq() {
        startActivityByClass(FaqA.class);
    }

    public static void openFeedback() {
        startActivityByClass(FeedBackA.class);
    }
}
