/*
 * Maps region codes, as Locale reports them, to country names in the device's default language,
 * built once from every available Locale.
 */
package com.free.vpn.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryNames {

    private static Map<String, String> countryNames = buildCountryMap();

    public static String getCountryName(String countryCode) {
        if (countryNames == null) {
            countryNames = buildCountryMap();
        }
        // Lookup is by exact key, so a lowercase or unknown code returns null.
        return countryNames.get(countryCode);
    }

    private static Map<String, String> buildCountryMap() {
        Map<String, String> map = new HashMap<>();
        Locale[] localeList = Locale.getAvailableLocales();
        for (Locale current : localeList) {
            String country = current.getCountry();
            if (!TextUtils.isEmpty(country)) {
                map.put(country, current.getDisplayCountry());
            }
        }
        return map;
    }
}
