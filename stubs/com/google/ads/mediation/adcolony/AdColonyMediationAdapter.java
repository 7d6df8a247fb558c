package com.google.ads.mediation.adcolony;

import com.adcolony.sdk.g;

/** Stand-in for the AdColony adapter of the Mobile Ads SDK: it holds AdColony's app options. */
public class AdColonyMediationAdapter {
    private static final g appOptions = new g();

    public static g getAppOptions() {
        return appOptions;
    }
}
