package com.google.android.gms.internal.ads;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK's initialiser: it records the app id it was started with. */
public class zzxu {
    private static final zzxu instance = new zzxu();
    private String appId;

    /** The shared instance. */
    public static zzxu zzpy() {
        return instance;
    }

    /** Initialise the SDK for the app id; settings and listener are optional. */
    public void zza(Context context, String applicationId, Object settings, Object listener) {
        // This only records the id; settings and listener are ignored, and the library's listener
        // call never happens.
        appId = applicationId;
    }

    /** The app id the SDK was initialised with, or null before. */
    public String initializedAppId() {
        return appId;
    }
}
