// Stand-in for the OpenVPN for Android library's service (de.blinkt.openvpn.core.OpenVPNService).
// No tunnel: a connection is a TCP connect to the config's remote host and port on a background
// thread. When it is accepted the state becomes CONNECTED and is reported on the LocalBroadcast
// action "connectionState" (extra "state"), as VpnManager listens for; when it is not, nothing is
// reported and the state stays CONNECTING until OpenVPNThread.stop() stops it, which reports DISCONNECTED and
// leaves the state IDLE.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OpenVPNService {

    private static volatile String state = "IDLE";
    private static Context context;
    // Each start or stop begins a new attempt; a late answer of an older attempt is dropped.
    private static int attempt;

    /**
     * The current state: "IDLE", "CONNECTING" or "CONNECTED".
     */
    public static String getStatus() {
        return state;
    }

    /**
     * Called by VpnManager after DISCONNECTED; the stand-in holds nothing to release.
     */
    public void setDefaultStatus() {
    }

    /**
     * Entry of the stand-in's OpenVpnApi.startVpn: tries host:port (10 s connect timeout).
     */
    public static synchronized void start(Context ctx, final String host, final int port) {
        context = ctx.getApplicationContext();
        final int current = ++attempt;
        state = "CONNECTING";
        new Thread() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 10000);
                } catch (IOException e) {
                    return;
                }
                synchronized (OpenVPNService.class) {
                    if (current != attempt) {
                        return;
                    }
                    state = "CONNECTED";
                }
                report("CONNECTED");
            }
        }.start();
    }

    static synchronized void stop() {
        attempt++;
        state = "IDLE";
        if (context != null) {
            report("DISCONNECTED");
        }
    }

    private static void report(String reportedState) {
        Intent intent = new Intent("connectionState");
        intent.putExtra("state", reportedState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
