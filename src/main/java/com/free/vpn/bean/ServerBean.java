package com.free.vpn.bean;

import org.json.JSONObject;

/**
 * One server entry of the server list: {"id","ip","port","country_code","index"}. The vip, fast
 * and display name values are set by the parser, not read from the entry.
 */
public class ServerBean {
    private String id;
    private String serverIp;
    private int port;
    private String countryCode;
    private String index;
    private String displayName;
    private boolean vip;
    private boolean fast;

    /**
     * A missing field reads as "" (port as 0).
     */
    public ServerBean(JSONObject json) {
        id = json.optString("id");
        serverIp = json.optString("ip");
        port = json.optInt("port");
        countryCode = json.optString("country_code");
        index = json.optString("index");
    }

    public String getId() {
        return id;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getPort() {
        return port;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIndex() {
        return index;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setFast(boolean fast) {
        this.fast = fast;
    }
}
