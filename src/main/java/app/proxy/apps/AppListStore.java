/*
 * Keeps one shared store with the installed apps and the user's chosen subset, and persists only
 * the chosen subset as a JSON array of label and package objects under DISPROXY_APPS. The
 * constructor reloads that selection. Each method that changes the selection rewrites the whole
 * array afterwards, so the saved value follows selectedApps.
 */
package app.proxy.apps;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Keeps the selected apps as JSON in SharedPreferences.
public class AppListStore {
    /**
     * Filled by callers and not saved by this class; selectAll and addApp copy their entries from
     * here.
     */
    public List<AppInfo> installedApps = new ArrayList<>();
    public List<AppInfo> selectedApps = new ArrayList<>();

    private Context context;
    private static AppListStore instance;

    private AppListStore(Context context) {
        this.context = context;
        loadSelectedApps();
    }

    /**
     * Only the context passed on the first call is kept; later arguments are ignored.
     */
    public static AppListStore getInstance(Context context) {
        if (instance == null) {
            instance = new AppListStore(context);
        }
        return instance;
    }

    private void loadSelectedApps() {
        SharedPreferences settings = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);
        String selectedInfo = settings.getString("DISPROXY_APPS", "");
        try {
            if (selectedApps != null && selectedApps.size() > 0) {
                selectedApps.clear();
            }
            if (selectedInfo.isEmpty()) {
                return;
            }

            // Entries carry only a label and a package, so restored AppInfo objects have no icon;
            // a malformed entry stops the loop and is caught below, leaving the earlier entries in
            // the list.
            JSONArray jsonArray = new JSONArray(selectedInfo);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                appInfo.setLabel(jsonObject.getString("label"));
                appInfo.setPackageName(jsonObject.getString("pkg"));
                selectedApps.add(appInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSelectedApps() {
        SharedPreferences settings = context.getSharedPreferences("shadowsocksProxyUrl", Context.MODE_PRIVATE);
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < selectedApps.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                AppInfo appInfo = selectedApps.get(i);
                jsonObject.put("label", appInfo.getLabel());
                jsonObject.put("pkg", appInfo.getPackageName());
                jsonArray.put(jsonObject);
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("DISPROXY_APPS", jsonArray.toString());
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectAll() {
        selectedApps.clear();
        selectedApps.addAll(installedApps);
        saveSelectedApps();
    }

    /**
     * Selects the first installed app with this package and saves even when nothing matches; a
     * package that is already selected is added a second time.
     */
    public void addApp(String pkgName) {
        for (AppInfo app : installedApps) {
            if (app.getPackageName().equals(pkgName)) {
                selectedApps.add(app);
                break;
            }
        }
        saveSelectedApps();
    }

    public boolean isAppSelected(String pkgName) {
        for (AppInfo app : selectedApps) {
            if (app.getPackageName().equals(pkgName)) {
                return true;
            }
        }

        return false;
    }

    public void clearSelection() {
        selectedApps.clear();
        saveSelectedApps();
    }

    public void removeApp(String pkgName) {
        for (AppInfo app : selectedApps) {
            if (app.getPackageName().equals(pkgName)) {
                // Breaking right after the removal keeps the for-each loop from going on over the
                // changed list, so only the first match is removed.
                selectedApps.remove(app);
                break;
            }
        }
        saveSelectedApps();
    }
}
