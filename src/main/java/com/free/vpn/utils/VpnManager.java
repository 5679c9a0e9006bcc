/*
 * Drives OpenVPN connections for the current serverConfig and turns connection states into
 * EventBus codes. connect marks the state as connecting, builds the config from the bundled asset
 * with the server address inserted and starts the VPN, while a countdown stops the attempt if no
 * CONNECTED state arrives in time. State strings reach onStateChanged from a local broadcast
 * receiver registered in the constructor, or from isConnected polling the service. Events posted:
 * 105 on connect, 106 on disconnect, 104 on timeout.
 */
package com.free.vpn.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.RemoteException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.free.vpn.base.BaseApplication;

import app.proxy.apps.AppPrefs;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class VpnManager {

    private static VpnManager instance;
    public ServerProfile serverConfig;
    private OpenVPNService vpnService;
    private OpenVPNThread vpnThread;
    private CountDownTimer timer;

    private VpnManager() {
        vpnThread = new OpenVPNThread();
        vpnService = new OpenVPNService();
        // Registered once per singleton, so each connectionState broadcast is handled by one
        // receiver.
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).registerReceiver(stateReceiver, new IntentFilter("connectionState"));
    }

    public static VpnManager getInstance() {
        if (instance == null) {
            instance = new VpnManager();
        }
        return instance;
    }

    private void startConnection() {
        connected = false;
        startVpnConfig();
    }

    private void startTimeout() {
        // Cancels a timer left from an earlier attempt so its onFinish cannot end the new
        // connection.
        if (timer != null) {
            timer.cancel();
        }
        startConnection();

        // The wait time is in seconds: a value of 20 gives a 20000 ms countdown, and its ticks are
        // ignored.
        long timeout = AppPrefs.getConnectWaitTime() * 1000;
        timer = new CountDownTimer(timeout, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // connected was reset by startConnection, so only a CONNECTED state for this
                // attempt prevents the stop.
                if (!connected) {
                    connectionStatus = 9003;
                    OpenVPNThread.stop();
                    EventBus.getDefault().post(104);
                }

            }
        }.start();
    }

    private boolean connected = false;

    private void startVpnConfig() {
        try {
            InputStream conf;
            conf = BaseApplication.getInstance().getAssets().open("Goat.ovpn");
            InputStreamReader reader = new InputStreamReader(conf);
            BufferedReader br = new BufferedReader(reader);
            String config = "";
            String line;
            while (true) {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                // Reads the whole asset line by line, restoring the newlines that readLine strips.
                config += line + "\n";
            }
            br.close();
            if (serverConfig != null) {
                // Without serverConfig the placeholder stays, but serverConfig.name is still read
                // next, so serverConfig must be set before connect.
                config = config.replace("XXX.XXX.XXX.XXX", serverConfig.serverAddress);
            }
            OpenVpnApi.startVpn(BaseApplication.getInstance(), config, serverConfig.name, "Goat", "YOUR_VPN_PASSWORD");
        } catch (IOException | RemoteException e) {
            e.printStackTrace();
        }
    }

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String status = intent.getStringExtra("state");
                onStateChanged(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 9001: connecting, 9002: connected, 9003: disconnected or timed out
    private static int connectionStatus;

    public boolean isConnected() {
        // Polls the service status first, so this can also post 105 or 106 and cancel the timer as
        // a side effect.
        onStateChanged(OpenVPNService.getStatus());
        return connectionStatus == 9002;
    }


    public void onStateChanged(String status) {
        if (status == null) return;

        // Only CONNECTED and DISCONNECTED change anything; other states are ignored, leaving 9001
        // in place while connecting.
        switch (status) {
            case "CONNECTED":
                connectionStatus = 9002;
                connected = true;
                if (timer != null) {
                    timer.cancel();
                }
                EventBus.getDefault().post(105);
                break;
            case "DISCONNECTED":
                connectionStatus = 9003;
                vpnService.setDefaultStatus();
                EventBus.getDefault().post(106);
                break;
        }
    }


    public void connect() {
        connectionStatus = 9001;
        startTimeout();
    }

    public void disconnect() {
        // Only a connected tunnel is stopped; a connect still in progress is left to its timeout.
        if (isConnected()) {
            OpenVPNThread.stop();
        }
    }
}
