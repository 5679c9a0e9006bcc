// Stand-in for the OpenVPN for Android library's class that stops the running connection
// (de.blinkt.openvpn.core.m in the app's build): d() stops it and reports DISCONNECTED.
package de.blinkt.openvpn.core;

public class m {

    public static void d() {
        OpenVPNService.stop();
    }
}
