package com.lannotro.pool;

import android.util.Log;

import com.lannotro.ftt.FTTAdSupport;
import com.lannotro.ftt.FTTMainActivity;
import com.google.android.gms.internal.ads.zzxu;
import com.unity3d.ads.UnityAds;

/**
 * Configures the base ad support with this game's placement ids, per-placement reward amounts and
 * types, and AdColony and Unity zones, then extends its start-up hooks. attachActivity configures
 * AdColony before handing the activity to the base class, so adColonyEnabled is already decided
 * when the base setup runs. InitialiseUnityAds and InitialiseAdMob each guard their setup against
 * a second run. loadAdMobAds posts rewarded and secondary interstitial loading to the UI thread.
 */
public class AdSupport extends FTTAdSupport  {
    public AdSupport () {
        facebookRewardedPlacementId    = "FACEBOOK_REWARDED_PLACEMENT_ID";
        facebookInterstitialPlacementId = "FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

        adMobInterstitialUnitId = "ADMOB_INTERSTITIAL_UNIT_ID";
        adMobRewardUnitId = "ADMOB_REWARDED_UNIT_ID";

        // rewardAmounts and placementTypes are parallel five-entry arrays indexed by placement:
        // entries 0 to 3 pay 10 with type 0, and entry 4 pays 0 with type 1.
        int []ra = {10, 10, 10, 10, 0};
        rewardAmounts = ra;

        int []pt = {0, 0, 0, 0, 1};
        placementTypes = pt;

        // attachActivity reads entries 0 and 1, so this array needs at least two zones.
        String []az = {"ADCOLONY_ZONE_ID_1", "ADCOLONY_ZONE_ID_2"};
        adColonyZones = az;

        String []up = {"rewardedVideo", "staticInterstitial"};
        unityPlacements = up;
    }

    @Override
    public void attachActivity (FTTMainActivity activity) {
        // Any exception here only leaves adColonyEnabled false; the base attachActivity still runs
        // on both paths.
        try {
            com.adcolony.sdk.a_2.a (activity, "ADCOLONY_APP_ID", adColonyZones[0], adColonyZones[1]);
            adColonyEnabled = true;
        }
        catch (Exception e) {
            Log.d("AdSupport", "AdColony configure failed" + e.toString());
            adColonyEnabled = false;
        }
        super.attachActivity(activity);

    }

    @Override
    public void InitialiseUnityAds ()
    {
        // Guarding on the SDK state means a second call adds no duplicate listener and leaves the
        // enabled and caching flags as they were.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(activity, "UNITY_GAME_ID", false);
            UnityAds.addListener( this );
            unityAdsEnabled = true;
            unityAdsCaching = true;
        }
    }

    @Override
    public void initialisePlacementArrays(){
        // initialise the Mobile Ads SDK with the AdMob app id
        zzxu.zzpy().zza(activity, "ADMOB_APP_ID", null, null);
        super.initialisePlacementArrays();

    }



    @Override
    public void InitialiseAdMob ()
    {
        if (!adMobInitialised)
        {
            // The flag is set before the base call, so a nested or repeated call skips
            // initialisation.
            adMobInitialised = true;
            super.InitialiseAdMob();
        }
    }

    @Override
    public void loadAdMobAds(final boolean loadRewarded, final boolean loadInterstitial) {
        activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // The caching flag is set even when neither load flag is true.
                adMobVideoCaching = true;
                if (loadRewarded)
                {
                    adMobRewardedAd = createAdMobRewardedAd();
                    // Ready is cleared first and becomes true here only when b() on the fresh ad
                    // already returns true; otherwise a request is made and
                    // adMobRewardLoadCallback receives the outcome.
                    adMobRewardReady = false;
                    if(!adMobRewardedAd.b())
                    {
                        adMobRewardedAd.a(new com.google.android.gms.ads.d_2.a_2().a(), adMobRewardLoadCallback);
                    }
                    else
                        adMobRewardReady = true;
                }

                if (loadInterstitial)
                {
                    adMobSecondaryReady = false;
                    // The unit id is assigned only while b() returns null, so it is set once; a
                    // request is then issued only when both d() and e() return false.
                    if(adMobSecondaryInterstitial.b() == null)
                    {
                        adMobSecondaryInterstitial.a("ADMOB_SECONDARY_INTERSTITIAL_UNIT_ID");
                    }
                    if(!adMobSecondaryInterstitial.d() && !adMobSecondaryInterstitial.e())
                    {
                        adMobSecondaryInterstitial.a(new com.google.android.gms.ads.d_2.a_2().a());
                    }
                }
            }
        }));
    }
}
