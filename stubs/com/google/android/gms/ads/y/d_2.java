package com.google.android.gms.ads.y;

/** Stand-in for the Mobile Ads SDK's rewarded ad show callback. */
public abstract class d_2 {
    /** On closed. */
    public void a() {
    }

    /** On failed to show. */
    public void a(int errorCode) {
    }

    /** On opened. */
    public void b() {
    }

    /** On user earned reward. */
    public abstract void a(b_2 reward);
}
