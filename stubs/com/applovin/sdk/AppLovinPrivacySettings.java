package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's privacy settings. */
public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
