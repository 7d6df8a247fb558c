package com.lannotro.pool;

import com.facebook.ads.InterstitialAd;
import com.lannotro.ftt.FTTFBAudienceManager;

/**
 * Creates the interstitial ad with its placement id and the base class listener; if construction
 * throws, interstitialAd is left null and the exception goes no further.
 */
public class FacebookInterstitialManager extends FTTFBAudienceManager {

    @Override
    public void onInitialise() {
        try {
            interstitialAd = new InterstitialAd(activity, "FACEBOOK_AUDIENCE_INTERSTITIAL_PLACEMENT_ID");
            interstitialAd.setAdListener(adListener);
        } catch (Exception e) {
            interstitialAd = null;
        }
    }
}
