package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Audience Network SDK entry point; the app's own process is never its ads process. */
public class AudienceNetworkAds {
    private static boolean initialized;

    public static class InitSettingsBuilder {
        public void initialize() {
            // Marks initialization done at once, where Audience Network initializes
            // asynchronously.
            initialized = true;
        }
    }

    public static boolean isInAdsProcess(Context context) {
        return false;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }
}
