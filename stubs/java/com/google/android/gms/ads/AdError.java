// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdError (not served by Maven Central).
// The app only receives it in onAdFailedToShowFullScreenContent and reads nothing from it.
package com.google.android.gms.ads;

public class AdError {
}
