// Stand-in for Google's consent SDK (com.google.ads.consent.ConsentInformation, consent-library):
// instead of asking Google's server, it answers whether the user is in the EEA from the device's
// country (SIM country, else the locale's) and keeps the answer like the library does.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import consent.ConsentInfoCallback;

public class ConsentInformation {
    private static final String PREFS_NAME = "mobileads_consent";
    private static final String KEY_IN_EEA = "is_request_in_eea_or_unknown";
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The answer lives in the app's preferences, so each call may hand out a fresh object.
     */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /**
     * Answers on the main thread, as the library does; publisher ids are not checked here.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoCallback callback) {
        final String country = deviceCountry();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(country)) {
                    callback.onFailed("Could not determine the device's country.");
                    return;
                }
                boolean inEea = EEA_COUNTRIES.contains(country);
                prefs().edit().putBoolean(KEY_IN_EEA, inEea).apply();
                callback.onUpdated(inEea);
            }
        });
    }

    /**
     * True until an update said otherwise, as the EEA is assumed while the location is unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs().getBoolean(KEY_IN_EEA, true);
    }

    private String deviceCountry() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.ROOT);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
