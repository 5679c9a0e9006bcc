/*
 * Drives one shared VPN session: it holds the chosen ServerProfile, hands it to VpnManager, and
 * turns VpnManager's outcome events into StateListener callbacks and analytics. The single
 * instance loads the default server from AppPrefs and subscribes to EventBus when first created.
 * Integer events arrive on the main thread. Event 1 reloads the default profile after a server
 * refresh, and 104, 105 and 106 move the static state among connecting, connected and
 * disconnected. connect sets the state to connecting before VpnManager reports back, which lets
 * the code recognise timeouts and the first connected event.
 */
package com.free.vpn.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.text.TextUtils;
import android.util.Base64;

import app.proxy.apps.AppPrefs;

import com.free.vpn.base.BaseApplication;
import com.free.vpn.bean.ServerBean;
import com.free.vpn.bean.ServerListHolder;
import com.secure.proxy.freevpn.R;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;

public class VpnController {
    private StateListener listener;

    /**
     * Created lazily by getInstance and never cleared, so it stays subscribed to EventBus for the
     * life of the process.
     */
    private static VpnController instance;
    private ServerProfile profile;
    /**
     * Set by connect and used to report connect time in whole seconds.
     */
    private long connectStartTime;
    /**
     * Reported to the listener through onDisconnected. setProfile resets it to false.
     */
    public boolean autoConnect;
    // 9001 = connecting, 9002 = connected, 9003 = disconnected
    private static int state;

    public interface StateListener {
        void onConnecting();

        void onConnected(boolean newConnection);

        void onDisconnected(boolean autoReconnect);

        void onTimeout();

        void onProfileUpdated();
    }

    public static VpnController getInstance() {
        if (instance == null) {
            instance = new VpnController();
        }
        return instance;
    }

    /**
     * The profile is loaded before registering, so any event handled afterwards already sees it.
     */
    private VpnController() {
        loadDefaultProfile();
        EventBus.getDefault().register(this);
    }

    /**
     * Chooses the VIP or free default keys by is_vip. When the stored address is empty, profile
     * keeps its previous value (null on first load), and that value is still pushed to VpnManager.
     */
    private void loadDefaultProfile() {
        if (!AppPrefs.getBoolean("is_vip", false)) {
            if (!TextUtils.isEmpty(AppPrefs.getString("default_server", ""))) {
                profile = new ServerProfile();
                profile.name = BaseApplication.getInstance().getString(R.string.server_name_default);
                profile.countryCode = AppPrefs.getString("default_server_country_code", "US");
                profile.serverAddress = AppPrefs.getString("default_server", "");
                // The port and ID keys are shared with the VIP branch, and parseServerList sets
                // them from the last DEFAULT entry it parsed.
                profile.port = AppPrefs.getInt("DEFAULT_PORT", 16823);
                profile.id = AppPrefs.getString("DEFAULT_ID", "00000000-0000-0000-0000-000000000000");
                profile.vip = false;
                profile.vpnProfile = buildProfile(AppPrefs.getString("default_server", ""));
            }
        } else {
            if (!TextUtils.isEmpty(AppPrefs.getString("default_server_vip", ""))) {
                profile = new ServerProfile();
                profile.name = BaseApplication.getInstance().getString(R.string.server_name_default);
                profile.countryCode = AppPrefs.getString("default_server_country_code_vip", "US");
                profile.serverAddress = AppPrefs.getString("default_server_vip", "");
                profile.port = AppPrefs.getInt("DEFAULT_PORT", 16823);
                profile.id = AppPrefs.getString("DEFAULT_ID", "00000000-0000-0000-0000-000000000000");
                profile.vip = true;
                profile.vpnProfile = buildProfile(AppPrefs.getString("default_server_vip", ""));
            }
        }
        VpnManager.getInstance().serverConfig = profile;
    }

    /**
     * A null argument keeps the current profile but still triggers the disconnect and the callback
     * below.
     */
    public void setProfile(ServerProfile profile) {
        if (profile != null) {
            this.profile = profile;
        }

        // setAutoConnect(false) also disconnects VpnManager, so choosing a server always drops the
        // running tunnel.
        setAutoConnect(false);

        if (listener != null) {
            listener.onProfileUpdated();
        }
    }

    public ServerProfile getProfile() {
        return profile;
    }

    public boolean isConnecting() {
        return state == 9001;
    }

    /**
     * Reads VpnManager directly rather than the state field.
     */
    public boolean isConnected() {
        return VpnManager.getInstance().isConnected();
    }

    public VpnProfile buildProfile(String serverAddr) {
        VpnProfile profile = new VpnProfile();
        profile.setName("Kestrel Net");
        profile.setGateway(serverAddr);
        profile.setVpnType(VpnType.IKEV2_EAP);
        profile.setRemoteId("kestrelnet.example");
        // The random suffix is in 1..n, where n is AppPrefs.getUsernameSize(). With n = 5, nextInt
        // gives 0–4 and the +1 makes it 1–5. Random.nextInt throws if n is not positive.
        profile.setUsername("kestreluser0" + (new Random().nextInt(AppPrefs.getUsernameSize()) + 1));
        profile.setPassword(new String(Base64.decode(A_JNIUtil.e(), Base64.DEFAULT)));
        return profile;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void connect() {
        connectStartTime = System.currentTimeMillis();

        if (profile != null) {
            AnalyticsLogger.logEvent("StartConnect", "mix", AppUtils.getCountryCode() +
                    "," + profile.countryCode);
            if (profile.fast) {
                AnalyticsLogger.logEvent("StartConnectFast", "mix", AppUtils.getCountryCode() +
                        "," + profile.countryCode);
            } else {
                AnalyticsLogger.logEvent("StartConnectFree", "mix", AppUtils.getCountryCode() +
                        "," + profile.countryCode);
            }
        }

        // Set before VpnManager.connect so that a later 104 or 105 event is matched to this
        // attempt.
        state = 9001;

        if (profile != null) {
            VpnManager.getInstance().serverConfig = profile;
            VpnManager.getInstance().connect();

            if (listener != null) {
                listener.onConnecting();
            }
        }
    }

    /**
     * VpnService.prepare returns null once the user has granted VPN permission. Otherwise the
     * intent opens the system consent dialog, its result returns to the activity under request
     * code 1002, and connect is not called here.
     */
    public void prepareAndConnect(Activity activity) {
        Intent intent = VpnService.prepare(activity);
        if (intent == null) {
            connect();
        } else {
            // Ask the user for the VPN permission first
            activity.startActivityForResult(intent, 1002);
        }
    }

    /**
     * Every call disconnects, whatever the flag value.
     */
    public void setAutoConnect(boolean auto) {
        autoConnect = auto;
        VpnManager.getInstance().disconnect();
    }

    /**
     * Use the FastServer.
     */
    public void loadFastServer() {
        // Reparses the cached server JSON, and parseServerList also rewrites the default-server
        // preferences as it goes.
        ServerListHolder holder = AppUtils.parseServerList(AppPrefs.getString(
                "server_data_key_new", ""));
        if (holder != null && holder.getRecommendedServers() != null
                && holder.getRecommendedServers().size() > 0) {
            // Index 0 is the DEFAULT fast entry when one exists, because parseServerList puts it
            // first. With an empty list, profile is left as it was.
            ServerBean bean = holder.getRecommendedServers().get(0);
            profile = new ServerProfile();
            profile.name = bean.getDisplayName();
            profile.countryCode = bean.getCountryCode();
            profile.serverAddress = bean.getServerIp();
            profile.port = bean.getPort();
            profile.id = bean.getId();
            profile.fast = true;
            profile.vpnProfile = buildProfile(bean.getServerIp());
        }
        VpnManager.getInstance().serverConfig = profile;
    }

    /**
     * EventBus dispatches by parameter type, so every posted Integer reaches both this method and
     * onVpnStateChanged. The numeric values keep the two apart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventRefreshServerData(Integer type) {
        // 1 = server data refreshed
        if (type == 1) {
            // Only a missing profile or one still named as the default is replaced, so a server
            // the user picked survives a refresh.
            if (profile == null || profile.name.equals(BaseApplication.getInstance()
                    .getString(R.string.server_name_default))) {
                loadDefaultProfile();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStateChanged(Integer event) {
        // With no listener set, events are dropped and the state does not change.
        if (listener != null) {
            // 104 = timeout, 105 = connected, 106 = disconnected
            if (event == 104) {
                // A timeout counts only while connecting, so a late timeout after success is
                // ignored.
                if (state == 9001) {
                    state = 9003;
                    listener.onTimeout();
                    AnalyticsLogger.logEvent("ConnectFailed", "mix",
                            AppUtils.getCountryCode() + "," + profile.countryCode + ",timeout");
                }
            } else if (event == 105) {
                // Ignores repeated connected events, so the callbacks and analytics fire once per
                // connection. Connect time is in whole seconds, e.g. 4,700 ms → 4.
                if (state != 9002) {
                    state = 9002;
                    listener.onConnected(true);

                    AnalyticsLogger.logEvent("ConnectTime", "mix",
                            AppUtils.getCountryCode() + "," + profile.countryCode + "," +
                                    (System.currentTimeMillis() - connectStartTime) / 1000);

                    AnalyticsLogger.logEvent("ConnectSuccess", "mix",
                            AppUtils.getCountryCode() + "," + profile.countryCode);
                }
            } else if (event == 106) {
                // Disconnects are always forwarded, even when the state is already disconnected.
                state = 9003;
                listener.onDisconnected(autoConnect);
            }
        }
    }
}
