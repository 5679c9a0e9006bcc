// Stand-in for the app's native library (JNI), which is not part of the sources. It carries none
// of the strings the native code hides.
package com.free.vpn.utils;

import android.content.Context;

public class A_JNIUtil {

    /**
     * The package name, sent as the "pkn" field of the server list request.
     */
    public static String c(Context context) {
        return context.getPackageName();
    }

    /**
     * In the native library, a hidden Base64 secret (VpnController decodes it into the VPN
     * password). The stand-in has no secret: the empty text decodes to an empty password.
     */
    public static String e() {
        return "";
    }
}
