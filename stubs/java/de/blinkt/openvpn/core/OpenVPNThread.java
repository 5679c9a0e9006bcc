// Stand-in for the OpenVPN for Android library's class that stops the running connection
// (de.blinkt.openvpn.core.OpenVPNThread): stop() stops it and reports DISCONNECTED.
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    public static void stop() {
        OpenVPNService.stop();
    }
}
