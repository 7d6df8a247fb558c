package com.applovin.sdk;

/** Stand-in for an AppLovin ad, as loaded by the SDK. */
public class AppLovinAd {
    private final AppLovinAdSize size;

    public AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }
}
