// Stand-in for the OpenVPN for Android library's entry point that starts a connection
// (de.blinkt.openvpn.OpenVpnApi.startVpn). It reads the "remote" host and port of the config
// and hands them to the OpenVPNService stand-in, which tries a plain TCP connection there.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    /**
     * Starts connecting with the given OpenVPN config text. The name, user name and password are
     * not used by the stand-in. Without a "remote" line nothing starts. The port defaults to
     * OpenVPN's 1194 when the remote line names none.
     */
    public static void startVpn(Context context, String config, String name, String username, String password)
            throws RemoteException {
        for (String line : config.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length >= 2 && parts[0].equals("remote")) {
                int port = parts.length >= 3 ? Integer.parseInt(parts[2]) : 1194;
                OpenVPNService.start(context, parts[1], port);
                return;
            }
        }
    }
}
