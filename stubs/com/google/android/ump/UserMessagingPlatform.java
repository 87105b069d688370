package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's User Messaging Platform (ad consent): no consent service and no form UI.
 * Consent is required only where the system property {@code ump.geography} is {@code EEA}; there
 * the "form" closes without the user's consent (the IAB TCF strings stay unwritten). The consent
 * status is kept per app, in a preferences file of its own, as the SDK keeps it.
 */
public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StandInConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        StandInConsentInformation info = new StandInConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            info.setStatus(ConsentInformation.ConsentStatus.OBTAINED);
        }
        post(() -> listener.onConsentFormDismissed(null));
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static final class StandInConsentInformation implements ConsentInformation {
        private final SharedPreferences prefs;

        StandInConsentInformation(Context context) {
            prefs = context.getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
        }

        void setStatus(int status) {
            prefs.edit().putInt("consentStatus", status).apply();
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt("consentStatus", ConsentStatus.UNKNOWN);
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener onSuccess,
                OnConsentInfoUpdateFailureListener onFailure) {
            if (!"EEA".equals(System.getProperty("ump.geography"))) {
                setStatus(ConsentStatus.NOT_REQUIRED);
            } else if (getConsentStatus() != ConsentStatus.OBTAINED) {
                setStatus(ConsentStatus.REQUIRED);
            }
            post(onSuccess::onConsentInfoUpdateSuccess);
        }

        @Override
        public void reset() {
            setStatus(ConsentStatus.UNKNOWN);
        }
    }
}
