package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's response info: which adapter served the ad. */
public class ResponseInfo {
    private final String adapterClassName;

    public ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    /** Mediation adapter class name. */
    public String a() {
        return adapterClassName;
    }
}
