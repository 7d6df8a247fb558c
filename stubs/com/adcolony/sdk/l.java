package com.adcolony.sdk;

/** Stand-in for AdColony's interstitial listener; every event does nothing unless overridden. */
public abstract class l {
    /** On request filled. */
    public void f(k ad) {
    }

    /** On request not filled. */
    public void a(p zone) {
    }

    /** On opened. */
    public void e(k ad) {
    }

    /** On closed. */
    public void b(k ad) {
    }

    /** On expiring. */
    public void c(k ad) {
    }

    /** On left application. */
    public void d(k ad) {
    }

    /** On clicked. */
    public void a(k ad) {
    }

    /** On in-app purchase event. */
    public void a(k ad, String productId, int engagementType) {
    }
}
