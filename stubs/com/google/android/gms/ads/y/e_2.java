package com.google.android.gms.ads.y;

/** Stand-in for the Mobile Ads SDK's rewarded ad load callback. */
public abstract class e_2 {
    /** On loaded. */
    public void a() {
    }

    /** On failed to load. */
    public void a(int errorCode) {
    }
}
