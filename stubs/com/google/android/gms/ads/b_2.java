package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's ad listener; every event does nothing unless overridden. */
public abstract class b_2 {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
