/*
 * Holds one server's connection settings and the strongSwan VpnProfile built for it, passed from
 * VpnController to VpnManager.
 */
package com.free.vpn.utils;

import org.strongswan.android.data.VpnProfile;

public class ServerProfile {
    public String name;
    public String id;
    public String countryCode;
    public String serverAddress = "";
    public int port;
    public boolean vip;
    public boolean fast;
    public VpnProfile vpnProfile;
}
