// Stand-in for strongSwan's org.strongswan.android.data.VpnType (the IKEv2 EAP type the app sets).
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_EAP
}
