package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's paid-event listener. */
public interface m {
    /** On paid event. */
    void a(f_2 adValue);
}
