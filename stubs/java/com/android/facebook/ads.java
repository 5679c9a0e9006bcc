// Stand-in for the com.android.facebook.ads class that MainA.onCreate calls with the activity
// (outside code, not in the sources); it does nothing.
package com.android.facebook;

import android.app.Activity;

public class ads {

    public static void get(Activity activity) {
    }
}
