// Stand-in for Google Mobile Ads' com.google.android.gms.ads.LoadAdError: the error a load failure
// reports. The app reads nothing from it.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
