/*
 * Looks up drawables by composing resource names from a country code, so flags and backgrounds
 * need no per-country code. Names are lowercased and resolved with getIdentifier against the app
 * package, and any failure yields null instead of an exception.
 */
package com.free.vpn.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class DrawableUtils {

    public static Drawable getDrawableById(Context context, int resId) {
        Context appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(appContext, resId);
        } else {
            return appContext.getResources().getDrawable(resId);
        }
    }

    public static Drawable getCountryBackground(Context context, String countryCode) {
        try {
            // US has two background variants: appending 0 or 1 at random picks country_bg_us0 or
            // country_bg_us1 on each call. A null code throws here and is caught, returning null.
            if (countryCode.equalsIgnoreCase("US")) {
                Random random = new Random();
                countryCode += random.nextInt(2);
            }
            final String resName = "country_bg_" + countryCode;
            // getIdentifier returns 0 when no drawable has that name, and loading id 0 throws,
            // which the catch turns into null.
            int resId = getDrawableResId(context, resName.toLowerCase());
            return getDrawableById(context, resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getFlagDrawable(Context context, String countryCode) {
        try {
            final String resName = "flag_" + countryCode;
            int resId = getDrawableResId(context, resName.toLowerCase());
            return getDrawableById(context, resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private static int getDrawableResId(Context context, String resName) {
        Context appContext = context.getApplicationContext();
        return appContext.getResources().getIdentifier(resName, "drawable", appContext.getPackageName());
    }

}
