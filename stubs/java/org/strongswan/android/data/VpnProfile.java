// Stand-in for strongSwan's org.strongswan.android.data.VpnProfile: a data holder for the values
// VpnController.buildProfile sets.
package org.strongswan.android.data;

/**
 * Only stores the values set on it; unlike strongSwan's VpnProfile, it has no getters to read them
 * back.
 */
public class VpnProfile {

    private String name;
    private String gateway;
    private VpnType vpnType;
    private String remoteId;
    private String username;
    private String password;

    public void setName(String name) {
        this.name = name;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setVpnType(VpnType vpnType) {
        this.vpnType = vpnType;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
