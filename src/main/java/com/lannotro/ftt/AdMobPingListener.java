/*
 * Receives paid-event values for an AdMob rewarded ad, stores them in the ping fields of the
 * FTTAdSupport it was built with, logs them, and passes the adapter name to FTTJNI.MediatedVideo.
 */
package com.lannotro.ftt;

class AdMobPingListener implements com.google.android.gms.ads.m
{
    FTTAdSupport base;
    AdMobPingListener(FTTAdSupport ref)
    {
        base = ref;
    }
    @Override
    public void a(com.google.android.gms.ads.f_2 adValue)
    {
        base.pingCode = adValue.b();
        base.pingAdapterName = base.adMobRewardedAd.a().a();
        base.pingAdId = adValue.a();
        // Scales the raw value down by one million, so 2500000 is stored as 2.5.
        base.pingValue = adValue.c() / 1e6;

        DebugLog.debug("FTTAdSupport", "AdMobPingBack - " + base.pingCode + " " + base.pingAdapterName + " " + base.pingAdId + " " + base.pingValue);

        FTTJNI.MediatedVideo(base.pingAdapterName);
    }
}
