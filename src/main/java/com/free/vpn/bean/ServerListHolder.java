/*
 * Carries the three groups one server-list parse yields; each setter stores the list it is given
 * and each getter returns it, so a group reads null until its setter runs. ServerA shows these as
 * its free, fast and VIP pages.
 */
package com.free.vpn.bean;

import java.util.List;

/**
 * The three server groups of one parsed list: free ("free"), premium ("vip") and recommended
 * ("fast").
 */
public class ServerListHolder {
    private List<ServerBean> allServers;
    private List<ServerBean> premiumServers;
    private List<ServerBean> recommendedServers;

    public List<ServerBean> getAllServers() {
        return allServers;
    }

    public void setAllServers(List<ServerBean> allServers) {
        this.allServers = allServers;
    }

    public List<ServerBean> getPremiumServers() {
        return premiumServers;
    }

    public void setPremiumServers(List<ServerBean> premiumServers) {
        this.premiumServers = premiumServers;
    }

    public List<ServerBean> getRecommendedServers() {
        return recommendedServers;
    }

    public void setRecommendedServers(List<ServerBean> recommendedServers) {
        this.recommendedServers = recommendedServers;
    }
}
