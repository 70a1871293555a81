// Stand-in for the Google Consent SDK, written for this project: called members only.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the consent status in the app's "mobileads_consent" preferences. No location service is
 * reached, so the user's location counts as unknown unless a debug geography says otherwise.
 */
public final class ConsentInformation {
    private static final String PREFERENCES_FILE = "mobileads_consent";
    private static final String KEY_CONSENT_STATUS = "consent_status";
    private static ConsentInformation instance;

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation(Context context) {
        this.context = context;
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context.getApplicationContext());
        } else {
            // One application per process; a test host may replace it between runs.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return this.debugGeography != DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA;
    }

    public List<AdProvider> getAdProviders() {
        return Collections.singletonList(new AdProvider("1", "Google", "https://policies.google.com/technologies/partner-sites"));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences().edit().putString(KEY_CONSENT_STATUS, consentStatus.name()).apply();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences().getString(KEY_CONSENT_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    private SharedPreferences preferences() {
        return this.context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }
}
