/*
 * Abstract base class that runs rewarded and interstitial ads from AdColony, AppLovin, Facebook,
 * Unity Ads and Google Mobile Ads for native code reached through FTTJNI. Show methods record
 * currentPlacement, and most also record pendingPlacement, then post the SDK call to the UI
 * thread. SDK listeners then update adState, the per-network caching and ready flags, and report
 * cache results, clicks and rewards to FTTJNI under network index 0 (AppLovin, AdColony), 1
 * (Unity), 3 (Facebook) or 4 (AdMob). The arrays placementTypes, rewardAmounts, adColonyZones and
 * unityPlacements are indexed by placement or type and must be filled before use. attachActivity
 * must run before any method that posts to activity. A subclass supplies loadAdMobAds and
 * InitialiseUnityAds.
 */
package com.lannotro.ftt;

import android.util.Log;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import java.util.Map;

public abstract class FTTAdSupport implements IUnityAdsListener, S2SRewardedVideoAdListener, InterstitialAdListener
{
	//
	// status
	protected FTTMainActivity activity;
	/**
	 * Only AdOnScreen reads this value; SDK callbacks and showAdColonyVideo write it.
	 */
	protected int adState = 0;	// 0 - idle, 2 - on screen, 3 - finished

	// ad networks
	protected int[] placementTypes;
	/**
	 * Sized to placementTypes.length by initialisePlacementArrays when it is still null.
	 */
	protected boolean[] placementFlags;
	protected boolean adColonyEnabled = false;
	private boolean adColonyInitialised = false;
	private boolean appLovinInitialised = false;
	private boolean chartboostInitialised = false;
	private boolean facebookInitialised = false;
	protected boolean adMobInitialised = false;
	protected boolean unityAdsEnabled = false;
	/**
	 * The zone listener writes a slot at the index of the matching entry in adColonyZones (f
	 * stores the ad, c nulls it), but IsAdColonyAvailable and showAdColonyVideo read it at index
	 * placementTypes[placement].
	 */
	protected com.adcolony.sdk.k[] adColonyAds;

	// caching 
	public int currentPlacement = 0;
	/**
	 * -1 means no placement. The AdMob click callback reports only when it is 0 or more, while the
	 * Facebook click callback forwards it as is; both reset it to -1 so a click is reported once
	 * per show.
	 */
	public int pendingPlacement = -1;
	private boolean adColonyCaching = false;
	protected boolean unityAdsCaching = false;
	
	// -------------------------------------------------------------
	// AppLovin
	// -------------------------------------------------------------
	private AppLovinIncentivizedInterstitial appLovinAd;
	private boolean appLovinCaching = false;
	private boolean chartboostCaching = false;
	private boolean facebookCaching = false;
	protected boolean adMobVideoCaching = false;
	/**
	 * Once a preload fails, IsAppLovinVideoAvailable stops starting preloads until a later
	 * adReceived clears this. The adHidden and userDeclinedToViewAd paths preload regardless of
	 * it.
	 */
	private boolean appLovinCacheFailed = false;
	private boolean facebookCacheFailed = false;
	private boolean adMobVideoLoadPending = false;
	
	// -------------------------------------------------------------
	// AdColony
	// -------------------------------------------------------------
	protected boolean adColonyDisplayed = false;
	protected String[] adColonyZones;
	
	// -------------------------------------------------------------
	// Unity Ads and rewards
	// -------------------------------------------------------------
	protected boolean unityAdsDisplayed = false;
	/**
	 * ShowAppLovinVideo resets this before each show, and only userRewardVerified sets it, so a
	 * reward from a previous ad cannot carry over.
	 */
	private boolean rewardVerified = false;
	protected String[] unityPlacements;

	/**
	 * Indexed by placement and read at currentPlacement whenever a full reward is paid, so it
	 * needs an entry for every placement that can be shown.
	 */
	protected int[] rewardAmounts;
	
	// -------------------------------------------------------------
	// Facebook
	// -------------------------------------------------------------
	protected String facebookRewardedPlacementId = null;
	protected String facebookInterstitialPlacementId = null;
	private RewardedVideoAd facebookRewardedAd;
	private InterstitialAd facebookInterstitialAd;

	// -------------------------------------------------------------
	// AdMob
	// -------------------------------------------------------------
	protected String adMobRewardUnitId = null;
	protected String adMobInterstitialUnitId = null;
	/**
	 * Built in InitialiseAdMob. Every ping callback in this class reads the adapter name through
	 * it, including the interstitial ones.
	 */
	protected com.google.android.gms.ads.y.c_2 adMobRewardedAd = null;
	protected com.google.android.gms.ads.h adMobSecondaryInterstitial = null;
	protected com.google.android.gms.ads.y.d_2 adMobRewardCallback = null;
	protected com.google.android.gms.ads.y.e_2 adMobRewardLoadCallback = null;
	
	/**
	 * Set by the rewarded load callback and cleared on a load or show failure;
	 * IsAdMobVideoAvailable returns it for type-0 placements.
	 */
	protected boolean adMobRewardReady = false;
	/**
	 * Set in onAdLoaded when the secondary interstitial reports d(), and cleared when it closes
	 * after being shown as a video.
	 */
	protected boolean adMobSecondaryReady = false;
	/**
	 * Tells the shared interstitial close handler that the secondary interstitial was shown in
	 * place of a rewarded video.
	 */
	private boolean adMobVideoShowing = false;
	
	/**
	 * Only userRewardVerified enables a reward. The over-quota, rejected and validation-failure
	 * paths just return adState to idle.
	 */
	AppLovinAdRewardListener appLovinRewardListener = new AppLovinAdRewardListener()
    {
        public void userRewardVerified(AppLovinAd ad, Map response)
        {
        	Log.d("FTTAdSupport", "AppLovin: userRewardVerified");
        	rewardVerified = true;
        }
        
        public void userOverQuota(AppLovinAd ad, Map response)
        {
        	adState = 0;
        }
        
        public void userRewardRejected(AppLovinAd ad, Map response)
        {
        	adState = 0;
			Log.d("FTTAdSupport", "AppLovin: userRewardRejected");
        }
        
        public void validationRequestFailed(AppLovinAd ad, int errorCode)
        {
        	adState = 0;
        	rewardVerified = false;
        }
        
        public void userDeclinedToViewAd(AppLovinAd ad)
        {
        	// start caching the next ad
        	appLovinCaching = true;
			// Declining means no video plays, so the next ad is cached right away.
			appLovinAd.preload(appLovinLoadListener);
			adState = 0;
			Log.d("FTTAdSupport", "AppLovin: User declined");
        }
    };
    
    AppLovinAdLoadListener appLovinLoadListener = new AppLovinAdLoadListener()
    {
    	public void adReceived(AppLovinAd ad)
    	{
    		appLovinCaching = false;
    		appLovinCacheFailed = false;
    		Log.d("FTTAdSupport", "AppLovin: Cached video ad");
    	}
    	
    	public void failedToReceiveAd(int errorCode)
    	{
    		appLovinCaching = false;
    		appLovinCacheFailed = true;
    		// AppLovin failures are reported under network index 0, the same index AdColony uses.
    		FTTJNI.cacheRewardedVideoFailed(0, currentPlacement, errorCode);
    		Log.d("FTTAdSupport", "AppLovin: Failed to cache video ad - error: " + errorCode);
    	}
    };
    
    AppLovinAdVideoPlaybackListener appLovinPlaybackListener = new AppLovinAdVideoPlaybackListener()
    {
    	public void videoPlaybackBegan(AppLovinAd ad)
    	{
    		adState = 2;
			Log.d("FTTAdSupport", "AppLovin: Video ad began");
    	}
    	
    	public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched)
    	{
    		adState = 3;
			Log.d("FTTAdSupport", "AppLovin: Video ad ended");
    		// Both conditions must hold. For example, a fully watched video whose validation
    		// request failed pays 0 with adReward false.
    		if (fullyWatched && rewardVerified)
    		{
    			rewardUser(rewardAmounts[currentPlacement], true, "AppLovin");
    		}
    		else
    		{
    			rewardUser(0, false, "AppLovin");
    		}
    	}
    };
    
    AppLovinAdDisplayListener appLovinDisplayListener = new AppLovinAdDisplayListener()
    {
        public void adDisplayed(AppLovinAd ad)
        {
        }
    
        public void adHidden(AppLovinAd ad)
        {
        	// Starts caching the next ad as soon as the current one is hidden.
        	appLovinCaching = true;
			appLovinAd.preload( appLovinLoadListener );
        }
    };
    
	/**
	 * Forwards the reward together with whatever ping data the latest paid-event callback stored.
	 * It then clears the ping fields back to "" and -1 and resets currentPlacement to 0, so the
	 * ping is not repeated with the next reward and later rewards use placement 0 unless a show
	 * method sets it again.
	 */
	protected void rewardUser(int reward, boolean adReward, String network)
	{
		FTTJNI.rewardUser(reward, currentPlacement, adReward, network, pingAdapterName, pingAdId, pingValue, pingCode);
		pingAdapterName = "";
		pingAdId = "";
		pingValue = -1;
		pingCode = -1;
		currentPlacement = 0;
	}
	
	public boolean AdOnScreen()
	{
   		return (adState == 2);
	}
		
	com.adcolony.sdk.n adColonyGlobalListener = new com.adcolony.sdk.n()
	{
		// Pays the full amount for currentPlacement whenever the global reward callback fires,
		// whatever the contents of reward.
		public void a(com.adcolony.sdk.m reward)
		{
			rewardUser(rewardAmounts[currentPlacement], true, "AdColony");
			adState = 3;
		}
	};
		
	com.adcolony.sdk.l adColonyZoneListener = new com.adcolony.sdk.l()
	{
		@Override
		public void a(com.adcolony.sdk.k interstitial)
		{
		}

		@Override
		public void b(com.adcolony.sdk.k interstitial)
		{
			// Marks the ad finished. Only placements with a reward of 0 are reported here, because
			// nonzero amounts are paid from adColonyGlobalListener. If that listener already ran,
			// rewardUser has reset currentPlacement to 0, so this test reads rewardAmounts[0].
			adState = 3;
			DebugLog.debug("FTTAdSupport", "AdColony - onClosed");
			adColonyCaching = true;
			adColonyDisplayed = false;
			FTTMainActivity.isAmazon();
			DebugLog.debug("FTTAdSupport", "AdColony - rewarduser: " + rewardAmounts[currentPlacement]);
			if (rewardAmounts[currentPlacement] == 0)
				rewardUser(0, true, "AdColony");
			// Requests a fresh ad for the same zone; adColonyCaching was set above for this
			// request.
			com.adcolony.sdk.a_2.a(interstitial.j(), adColonyZoneListener);
		}

		@Override
		public void c(com.adcolony.sdk.k interstitial)
		{
			adColonyDisplayed = false;
			FTTMainActivity.isAmazon();
			// Clears the slot whose zone string matches this ad; if no zone matches, nothing
			// changes.
			for (int i = 0; i < adColonyZones.length; ++i) 
			{
				if (!adColonyZones[i].equals(interstitial.j())) 
					continue;
				adColonyAds[i] = null;
				break;
			}
		}

		@Override
		public void d(com.adcolony.sdk.k interstitial)
		{
		}

		@Override
		public void e(com.adcolony.sdk.k interstitial)
		{
			DebugLog.debug("FTTAdSupport", "AdColony - onOpened");
			adState = 2;
			adColonyDisplayed = true;
		}

		@Override
		public void f(com.adcolony.sdk.k interstitial)
		{
			DebugLog.debug("FTTAdSupport", "AdColony - onRequestFilled");
			FTTMainActivity.isAmazon();
			// Stores the ad at the index of its zone and reports that index as the placement.
			// adColonyCaching is cleared even when no zone matches.
			for (int i = 0; i < adColonyZones.length; ++i)
			{
				if (!adColonyZones[i].equals(interstitial.j()))
					continue;
				adColonyAds[i] = interstitial;
				FTTJNI.cacheRewardedVideoSucceeded(0, i);
				break;
			}
			adColonyCaching = false;
		}
	
		@Override
		public void a(com.adcolony.sdk.p zone)
		{
			DebugLog.debug("FTTAdSupport", "AdColony - onRequestNotFilled");
			adColonyCaching = false;
			FTTMainActivity.isAmazon();
			// Finds the zone's index and returns without reporting when the zone is not in
			// adColonyZones; the failure code sent is 0.
			int i = 0;
			while (true)
			{
				if (i >= adColonyZones.length)
				{
					return;
				}
				if (adColonyZones[i].equals(zone.c()))
				{
					break;
				}
				++i;
			}
			FTTJNI.cacheRewardedVideoFailed(0, i, 0);
		}

		@Override
		public void a(com.adcolony.sdk.k interstitial, String productId, int engagementType)
		{
		}
	};
	
	/**
	 * Filled by the paid-event callbacks and consumed by rewardUser or an interstitial pingback;
	 * "" and -1 mean no data.
	 */
	protected String pingAdapterName = "";
	protected String pingAdId = "";
	protected double pingValue = -1;
	protected int pingCode = -1;
	/**
	 * Stops a second interstitial pingback for the same load; onAdLoaded clears it.
	 */
	protected boolean pingSent = false;
	
	private boolean adMobInterstitialShowing = false;
	protected boolean adMobInterstitialReady = false;
	protected com.google.android.gms.ads.h adMobInterstitial;
	
	/**
	 * Shared by adMobInterstitial and adMobSecondaryInterstitial, so each handler checks which
	 * object the event applies to.
	 */
	com.google.android.gms.ads.b_2 adMobInterstitialListener = new com.google.android.gms.ads.b_2()
	{
	    	public void onAdOpened()
	    	{
	    	}
	
	    	public void onAdClosed()
	    	{
	    		DebugLog.debug("FTTAdSupport", "AdMobInterstitial - onAdClosed");
	    		// Sends the ping on close if the paid callback has not already sent it, then
	    		// clears the fields.
	    		if (!pingSent)
	    		{                    
	    			pingSent = true;
	    			FTTJNI.AdMobInterstitialPingback(pingAdapterName, pingAdId, pingValue, pingCode);
	    			pingCode = -1;
	    			pingValue = -1;
	    			pingAdId = "";
	    			pingAdapterName = "";
	    		}
	    		
	    		// Only the primary interstitial is reloaded on this path.
	    		if (adMobInterstitialShowing)
	    		{
	    			adMobInterstitialShowing = false;
	    			adMobInterstitialReady = false;
	    			LoadAdMobInterstitial();
	    		}
	    		
	    		// The secondary interstitial shown as a video completes with a zero reward but
	    		// adReward true, and only it is reloaded.
	    		if (adMobVideoShowing)
	    		{
	    			adMobVideoShowing = false;
	    			adMobSecondaryReady = false;
	    			adState = 3;
	    			rewardUser(0, true, "AdMob");
	    			loadAdMobAds(false, true);
	    		}
	    	}
	
	    	public void onAdFailedToLoad(int errorCode)
	    	{
	    	    	DebugLog.debug("FTTAdSupport", "AdMobInterstitial - onAdFailedToLoad errorCode = " + errorCode);
	    		// The listener is shared, so the d() checks decide whose ready flag to clear. A
	    		// failure is reported to FTTJNI under index 4 only while adMobVideoCaching is set.
	    		if (adMobSecondaryInterstitial != null && !adMobSecondaryInterstitial.d())
	    		{
	    			adMobSecondaryReady = false;
	    		}
	    		
	    		if (adMobInterstitial != null && !adMobInterstitial.d() && adMobVideoCaching)
	    		{
	    			adMobInterstitialReady = false;
	    			FTTJNI.cacheRewardedVideoFailed(4, currentPlacement, errorCode);
	    		}
	    		
	    		adMobVideoCaching = false;
	    	}
	    	
	    	public void onAdLeftApplication()
	    	{
	    		if (pendingPlacement >= 0)
	    		{
	    			FTTJNI.videoAdClicked(pendingPlacement, "AdMob");
	    			pendingPlacement = -1;
	    		}
	    	}
	    	
	    	public void onAdLoaded()
	    	{
	    	    	DebugLog.debug("FTTAdSupport", "AdMobInterstitial - onAdLoaded");
			// Lets the ping of this newly loaded ad be sent once.
			pingSent = false;
	    		if (adMobSecondaryInterstitial != null && adMobSecondaryInterstitial.d())
	    		{
	    			adMobSecondaryReady = true;
	    			
	    			// initialise the ping-back callback
				adMobSecondaryInterstitial.a(new com.google.android.gms.ads.m()
				{
					@Override
					public void a(com.google.android.gms.ads.f_2 adValue)
					{
						pingCode = adValue.b();
						pingAdapterName = adMobRewardedAd.a().a();
						pingAdId = adValue.a();
						pingValue = adValue.c() / 1e6;
						
						DebugLog.debug("FTTAdSupport", "AdMobPingBack - " + pingCode + " " + pingAdapterName + " " + pingAdId + " " + pingValue);

	    					if (!pingSent)
	    					{                    
	    						pingSent = true;
	    						FTTJNI.AdMobInterstitialPingback(pingAdapterName, pingAdId, pingValue, pingCode);
	    						pingCode = -1;
	    						pingValue = -1;
	    						pingAdId = "";
	    						pingAdapterName = "";
	    					}
				   	}
				});
	    			
	    			// c() may be null, so its adapter name is logged only when present.
	    			if (adMobSecondaryInterstitial.c() != null)
	    			{
	    				DebugLog.debug("FTTAdSupport", "AdMobInterstitital - adapter class name: " + adMobSecondaryInterstitial.c().a());
	    			}
	    		}
	    		
	    		if (adMobInterstitial != null && adMobInterstitial.d())
	    		{
	    			adMobInterstitialReady = true;
				// A loaded primary interstitial also ends adMobVideoCaching.
				adMobVideoCaching = false;
				
				// initialise the ping-back callback
				adMobInterstitial.a(new com.google.android.gms.ads.m()
				{
					@Override
					public void a(com.google.android.gms.ads.f_2 adValue)
					{
						pingCode = adValue.b();
						pingAdapterName = adMobRewardedAd.a().a();
						pingAdId = adValue.a();
						pingValue = adValue.c() / 1e6;
						
						DebugLog.debug("FTTAdSupport", "AdMobPingBack - " + pingCode + " " + pingAdapterName + " " + pingAdId + " " + pingValue);

	    					if (!pingSent)
	    					{                    
	    						pingSent = true;
	    						FTTJNI.AdMobInterstitialPingback(pingAdapterName, pingAdId, pingValue, pingCode);
	    						pingCode = -1;
	    						pingValue = -1;
	    						pingAdId = "";
	    						pingAdapterName = "";
	    					}
				   	}
				});
				
				if (adMobInterstitial.c() != null)
	    			{
	    				DebugLog.debug("FTTAdSupport", "AdMobInterstitial - adapter class name: " + adMobInterstitial.c().a());
				}
	    		}
	    	}
	};
	
   	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String s)
	{
	    	DebugLog.debug("FTTAdSupport", "onUnityAdsError() - " + s);
		// Reports a failure, with placement 0 and the error ordinal as the code, only when the
		// default placement is in one of the three states below; other errors are just logged.
		UnityAds.PlacementState placementState = UnityAds.getPlacementState();
		if (placementState == UnityAds.PlacementState.NO_FILL ||
		    placementState == UnityAds.PlacementState.NOT_AVAILABLE ||
		    placementState == UnityAds.PlacementState.DISABLED) 
		{

			unityAdsCaching = false;
			FTTJNI.cacheRewardedVideoFailed(1, 0, error.ordinal());
		}
	}

  	@Override
	public void onUnityAdsFinish(String s, UnityAds.FinishState finishState)
	{
	    	DebugLog.debug("FTTAdSupport", "onUnityAdsFinish()");
	    	unityAdsDisplayed = false;
	    	// Only a completed video pays the full amount. A skip or error reports 0 with adReward
	    	// false and returns adState to idle instead of finished.
	    	if (finishState == UnityAds.FinishState.COMPLETED)
	    	{
			DebugLog.debug("FTTAdSupport", "onVideoCompleted()");
		    	rewardUser(rewardAmounts[currentPlacement], true, "UnityAds");
			adState = 3;
		}
		else
		{	// either skipped or error
			rewardUser(0, false, "UnityAds");
			adState = 0;
		}
	}

  	@Override
	public void onUnityAdsReady(String s)
	{
	    	DebugLog.debug("FTTAdSupport", "onUnityAdsReady()");
		unityAdsCaching = false;
	}

  	@Override
	public void onUnityAdsStart(String s)
	{
    		DebugLog.debug("FTTAdSupport", "onUnityAdsStart()");
		// Marks the ad on screen, which is what AdOnScreen reports.
		adState = 2;
		unityAdsDisplayed = true;
	}
	
     //---------------------------------------------------------------
    	// Facebook callbacks
    	//---------------------------------------------------------------
    	@Override
	public void onAdClicked(Ad ad)
	{
		DebugLog.debug("FTTAdSupport", "FB - onAdClicked");
		// Forwards pendingPlacement even when it is already -1.
		FTTJNI.videoAdClicked(pendingPlacement, "Facebook");
		pendingPlacement = -1;
	}
	    
    	@Override
	public void onAdLoaded(Ad ad)
	{
    		DebugLog.debug("FTTAdSupport", "FB AdListener - onAdLoaded()");
    		// The success is reported for currentPlacement, which may be the placement whose
    		// availability check started the load.
    		FTTJNI.cacheRewardedVideoSucceeded(3, currentPlacement);
    		facebookCaching = false;
    		facebookCacheFailed = false;
	}

    	@Override
	public void onError(Ad ad, AdError error)
	{
    		DebugLog.debug("FTTAdSupport", "FB AdListener - onError()" + error.getErrorMessage());
    		FTTJNI.cacheRewardedVideoFailed(3, currentPlacement, error.getErrorCode());
    		facebookCaching = false;
    		// Blocks further loads from IsFacebookVideoAvailable until a later onAdLoaded.
    		facebookCacheFailed = true;
	}

	@Override
	public void onLoggingImpression(Ad ad)
	{
		DebugLog.debug("FTTAdSupport", "FB - onLoggingImpression");
	}

	@Override
	public void onRewardedVideoCompleted()
	{
		DebugLog.debug("FTTAdSupport", "FB - onRewardedVideoCompleted()");
		// Completion only marks the ad finished; the reward is paid in onRewardServerSuccess.
		adState = 3;
	}

	@Override
	public void onRewardedVideoClosed()
	{
		DebugLog.debug("FTTAdSupport", "FB - onRewardedVideoClosed()");
		adState = 3;

		// reload the rewarded ad
		InitialiseFacebook(true, false);
	}

	@Override
	public void onRewardServerFailed()
	{
		DebugLog.debug("FTTAdSupport", "FB - onRewardServerFailed");
	}

	@Override
	public void onRewardServerSuccess()
	{	// callback when the SSV is received from Facebook
		DebugLog.debug("FTTAdSupport", "FB - onRewardServerSuccess");
		// The reward for currentPlacement is paid only once the server confirms it.
		rewardUser(rewardAmounts[currentPlacement], true, "Facebook");
	}
	
	//---------------------------------------------------------------
    // Facebook interstitial callbacks
    //---------------------------------------------------------------

	@Override
    public void onInterstitialDisplayed(Ad ad)
    {
        DebugLog.debug("FTTAdSupport", "Interstitial ad displayed.");
    }

    @Override
    public void onInterstitialDismissed(Ad ad)
    {
        DebugLog.debug("FTTAdSupport", "Interstitial ad dismissed.");
        // A dismissed interstitial completes with a zero reward, and only the interstitial is
        // reloaded.
        adState = 3;
        rewardUser(0, true, "Facebook");
	InitialiseFacebook(false, true);
    }

	/**
	 * Called with both flags from InitialiseAdMob, with the rewarded flag after a rewarded ad
	 * closes, with the interstitial flag after the secondary interstitial closes, and by
	 * IsAdMobVideoAvailable.
	 */
	public abstract void loadAdMobAds(boolean rewarded, boolean interstitial);

	public void ShowChartboostVideo(int placement)
	{
	}

	/**
	 * An empty name asks about the default placement.
	 */
	public boolean CanShowUnityAds(String placementName)
	{
		if (!"".equals(placementName))
			return UnityAds.isReady(placementName);
		else
			return UnityAds.isReady();
	}

	/**
	 * dolater is false, so only placements of type 0 are shown.
	 */
	public void PlayAdColonyVideo(int placement)
	{
  	    	showAdColonyVideo(placement,false);
	}
	
	public abstract void InitialiseUnityAds();
	
	/**
	 * Marks AdColony initialised and caching even when adColonyEnabled is false. adColonyZones
	 * must be non-null because its length is read first; one request is sent per zone.
	 */
	public void InitialiseAdColony()
	{	
		adColonyInitialised = true;
		adColonyCaching = true;
		FTTMainActivity.isAmazon();
		int zoneNum = adColonyZones.length;

	   	if (adColonyEnabled)
	   	{
		    for (int i = 0; i < zoneNum; ++i)
		    {
				com.adcolony.sdk.a_2.a(adColonyZones[i], adColonyZoneListener);
		    }
	    	}
	}

	/**
	 * Everything runs on the UI thread, in this order: callbacks, rewarded ad, secondary
	 * interstitial, the first load through loadAdMobAds, then the primary interstitial and its own
	 * load. adMobInitialised is not set here.
	 */
	public void InitialiseAdMob()
	{
		activity.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
	adMobRewardCallback = new com.google.android.gms.ads.y.d_2()
	{
		@Override
		public void a()
		{
			DebugLog.debug("FTTAdSupport", "AdMobReward - onRewardedAdClosed");
			// Closing a rewarded ad ends the show and starts loading the next rewarded ad.
			adMobVideoShowing = false;
			adState = 3;
			loadAdMobAds(true, false);
		}

        	@Override
        	public void a(int errorCode)
        	{
	    		DebugLog.debug("FTTAdSupport", "AdMobReward - onRewardedAdFailedToShow");
			// A failure to show is reported as a cache failure under index 4, and the ad is no
			// longer marked ready.
			adMobVideoCaching = false;
        		adMobRewardReady = false;
    			FTTJNI.cacheRewardedVideoFailed(4, currentPlacement, errorCode);
        	}

        	@Override
        	public void b()
        	{
			DebugLog.debug("FTTAdSupport", "AdMobReward - onRewardedAdOpened");

			adMobVideoShowing = true;
			adState = 2;
        	}

		@Override
		public void a(com.google.android.gms.ads.y.b_2 reward)		
		{
			DebugLog.debug("FTTAdSupport", "AdMobReward - onUserEarnedReward");
    		// The reward is paid on this callback rather than on close.
    		rewardUser(rewardAmounts[currentPlacement], true, "AdMob");
		}
	};

	adMobRewardLoadCallback = new com.google.android.gms.ads.y.e_2()
	{
		@Override
		public void a()
		{
			DebugLog.debug("FTTAdSupport", "AdMobReward - onRewardedAdLoaded");
			adMobVideoCaching = false;
			// Marks the rewarded ad ready, which IsAdMobVideoAvailable reports for type-0
			// placements.
			adMobRewardReady = true;
    			FTTJNI.cacheRewardedVideoSucceeded(4, currentPlacement);
		}

        	@Override
        	public void a(int errorCode)
        	{
	    		DebugLog.debug("FTTAdSupport", "AdMobReward - onRewardedAdFailedToLoad");
			adMobVideoCaching = false;
        		adMobRewardReady = false;
    			FTTJNI.cacheRewardedVideoFailed(4, currentPlacement, errorCode);
        	}
	};

    		adMobRewardedAd = new com.google.android.gms.ads.y.c_2(activity, adMobRewardUnitId);
            adMobRewardedAd.a(new AdMobPingListener(FTTAdSupport.this)); 

                    adMobSecondaryInterstitial = new com.google.android.gms.ads.h(activity);
                    adMobSecondaryInterstitial.a(adMobInterstitialListener); 
                    // This listener only stores the values. onAdLoaded later attaches one to the
                    // secondary interstitial that also sends the pingback.
                    adMobSecondaryInterstitial.a(new com.google.android.gms.ads.m()
                    {   
                        @Override
                        public void a(com.google.android.gms.ads.f_2 adValue)
                        {   
				pingCode = adValue.b();
				pingAdapterName = adMobRewardedAd.a().a();
				pingAdId = adValue.a();
				pingValue = adValue.c() / 1e6;

				DebugLog.debug("FTTAdSupport", "AdMobPingBack - " + pingCode + " " + pingAdapterName + " " + pingAdId + " " + pingValue);
                        }   
                    });

			// Runs before adMobInterstitial is created on the next lines.
			loadAdMobAds(true, true);

    		adMobInterstitial = new com.google.android.gms.ads.h(activity);
		adMobInterstitial.a(adMobInterstitialListener); 
		// The unit id is set before the first load request below.
		adMobInterstitial.a(adMobInterstitialUnitId);

	        LoadAdMobInterstitial();
			}
		}));
	}
	
	/**
	 * Sets both placements on the calling thread. On the UI thread it shows the rewarded ad for
	 * type 0, or otherwise the secondary interstitial, and does nothing when the chosen ad is
	 * missing or not ready. With queue set, the adapter name is sent to videoAboutToPlay first.
	 */
	public void ShowAdMobVideo(int placement, boolean queue)
	{
		DebugLog.debug("FTTAdSupport", "Display AdMob Video");
		currentPlacement = placement;
		pendingPlacement = placement;
		activity.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				if (placementTypes[placement] == 0)
				{
					if (adMobRewardedAd != null && adMobRewardedAd.b())
					{
						if (queue)
						{
							FTTJNI.videoAboutToPlay(adMobRewardedAd.a().a());
						}
						adMobRewardedAd.a(activity, adMobRewardCallback);
						adMobVideoShowing = true;
					}
				}
				else if (adMobSecondaryInterstitial != null && adMobSecondaryInterstitial.d())
				{
					if (queue)
					{
						FTTJNI.videoAboutToPlay(adMobSecondaryInterstitial.c().a());
					}
					adMobSecondaryInterstitial.f();
					adMobVideoShowing = true;
				}
			}
		}));
	}

	/**
	 * Returns a new rewarded ad carrying its own AdMobPingListener; adMobRewardedAd is not
	 * changed.
	 */
	public com.google.android.gms.ads.y.c_2 createAdMobRewardedAd()
	{
		com.google.android.gms.ads.y.c_2 rewardedAd = new com.google.android.gms.ads.y.c_2(activity, adMobRewardUnitId);
		rewardedAd.a(new AdMobPingListener(this));
		return rewardedAd;
	}
	
	/**
	 * zones and onscreen are ignored.
	 */
	public void PlayAdColonyVideo(int placement, boolean zones, boolean onscreen)
	{
		PlayAdColonyVideo(placement);
	}

	/**
	 * Runs once until ShutdownAppLovin clears the flag. After that, a call creates a new ad object
	 * and preloads again.
	 */
	public void InitialiseAppLovin()
	{
		if (!appLovinInitialised)
		{
	    	appLovinInitialised = true;
			FTTAppLovinManager.initSdk( activity );
			appLovinAd = AppLovinIncentivizedInterstitial.create( activity );
			appLovinCaching = true;
			appLovinAd.preload(appLovinLoadListener);
		}
	}

	/**
	 * Ad objects are built on the calling thread and loads are posted to the UI thread. With
	 * interstitial set, facebookInterstitialPlacementId must be non-null; an empty id skips the
	 * interstitial. Both close callbacks call this to reload.
	 */
	public void InitialiseFacebook(boolean rewarded, boolean interstitial)
	{
		facebookInitialised = true;
		facebookCaching = true;
		if (rewarded)
		{
			facebookRewardedAd = new RewardedVideoAd(activity, facebookRewardedPlacementId);
			facebookRewardedAd.setAdListener(this);
			// Reward data carries the device id and the string "Credits".
			facebookRewardedAd.setRewardData(
	     		new RewardData(FTTDeviceManager.GetDeviceID(), "Credits"));
		}
		
		if (interstitial && facebookInterstitialPlacementId.length() > 0)
		{
			facebookInterstitialAd = new InterstitialAd(activity, facebookInterstitialPlacementId);
			facebookInterstitialAd.setAdListener(this);
		}

		activity.runOnUiThread(new Thread(new Runnable()
		{
			public void run()
			{
				if (rewarded)
				{
					facebookRewardedAd.loadAd();
				}
				
				// The interstitial object exists only if its placement id was non-empty, so a null
				// check is needed.
				if (interstitial && facebookInterstitialAd != null)
				{
					facebookInterstitialAd.loadAd();
				}
	    		}
		}));
	}

	/**
	 * Checks indices 0 to adColonyZones.length - 1 as placements. For example, with 2 zones it
	 * asks IsAdColonyAvailable(0) and IsAdColonyAvailable(1) and stops at the first true.
	 */
	public boolean IsAdColonyAvailable()
	{
		if (adColonyEnabled && adColonyInitialised)
		{
    			FTTMainActivity.isAmazon();
    			int zoneNum = adColonyZones.length;
    			for (int i = 0; i < zoneNum; i ++)
    			{
     				if (IsAdColonyAvailable(i))
					return true;
			}
		}
		return false;
	}

	/**
	 * Must run before any method that posts to activity. It registers the AdColony reward
	 * listener, commits Unity Ads metadata that sets gdpr.consent to true, and resets adState to
	 * idle.
	 */
	public void attachActivity(FTTMainActivity main)
	{
		com.adcolony.sdk.a_2.a(adColonyGlobalListener);

		UnityAds.setDebugMode(false);
		MetaData gdprMetaData = new MetaData(main);
		gdprMetaData.set("gdpr.consent", true);
		gdprMetaData.commit();

		adState = 0;
		activity = main;
	}
	

	/**
	 * Looks up the placement's type and tests the ad stored at that type index. The ad must be
	 * non-null and l() must be false.
	 */
	public boolean IsAdColonyAvailable(int placement)
	{
		if (adColonyEnabled && adColonyInitialised)
        	{
    			int placementType = placementTypes[placement];
	   			
			if (adColonyAds[placementType] != null && ! adColonyAds[placementType].l())
    					return true;
		}
		
		return false;
	}

	public boolean IsAdColonyInitialised()
	{
		return adColonyInitialised;
	}
	
	public boolean IsAdColonyCaching()
	{
		return adColonyCaching;
	}

	public boolean IsAdColonyDisplayed()
	{
		return adColonyDisplayed;
	}

	/**
	 * When AdMob is not initialised or the interstitial is null, this requests a load, and that
	 * load does nothing while adMobInterstitial is null. An initialised but unready interstitial
	 * is not reloaded here.
	 */
	public boolean IsAdMobInterstitialAvailable()
	{
		if (adMobInitialised && adMobInterstitial != null)
		{
			if (adMobInterstitialReady)
				return true;
		}
		else
		{
			LoadAdMobInterstitial();
		}
		return false;
	}

	public boolean IsAdMobInterstitialDisplayed()
	{
		return adMobInterstitialShowing;
	}

	public boolean IsAppLovinInitialised()
	{
		return appLovinInitialised;
	}

	/**
	 * With loadAd set, a miss starts a preload unless one is running or the last one failed; the
	 * result is still false for this call.
	 */
	public boolean IsAppLovinVideoAvailable(boolean loadAd)
	{
		if (appLovinInitialised)
		{
			if (appLovinAd.isAdReadyToDisplay())
				return true;
			if (loadAd && !appLovinCaching && !appLovinCacheFailed)
			{
				appLovinCaching = true;
				appLovinAd.preload(appLovinLoadListener);
			}
		}
		return false;
	}

	public boolean IsAppLovinVideoCaching()
	{
		return appLovinCaching;
	}

	public boolean IsChartboostInitialised()
	{
		return chartboostInitialised;
	}

	public boolean IsChartboostVideoCaching()
	{
		return chartboostCaching;
	}

	public boolean IsFacebookInitialised()
	{
		return facebookInitialised;
	}

	/**
	 * Type 0 checks the rewarded ad and type 1 the interstitial; any other type is false. Both
	 * share one caching and one failure flag, so a pending load of either kind blocks loads of the
	 * other.
	 */
	public boolean IsFacebookVideoAvailable(int placement, boolean loadAd)
	{
		if (facebookInitialised)
		{
			int type = placementTypes[placement];
			if (type == 0)
			{
				if (facebookRewardedAd != null)
				{
					if (facebookRewardedAd.isAdLoaded())
						return true;
					if (loadAd && !facebookCaching && !facebookCacheFailed)
					{
						facebookCaching = true;
						facebookRewardedAd.loadAd();
					}
				}
			}
			else if (type == 1)
			{
				if (facebookInterstitialAd != null)
				{
					if (facebookInterstitialAd.isAdLoaded())
						return true;
					if (loadAd && !facebookCaching && !facebookCacheFailed)
					{
						facebookCaching = true;
						facebookInterstitialAd.loadAd();
					}
				}
			}
		}
		return false;
	}

	public boolean IsFacebookVideoCaching()
	{
		return facebookCaching;
	}

	/**
	 * Checks only the default placement, unlike CanShowUnityAds.
	 */
	public boolean IsUnityAdsAvailable()
	{
		return unityAdsEnabled && UnityAds.isInitialized() && UnityAds.isReady();
	}

	public boolean IsUnityAdsCaching()
	{
		return unityAdsCaching;
	}

	public boolean IsUnityAdsDisplayed()
	{
		return unityAdsDisplayed;
	}

	public boolean IsUnityAdsInitialised()
	{
		return unityAdsEnabled && UnityAds.isInitialized();
	}
	
	/**
	 * placementTypes must already be set. Arrays that already exist keep their size and contents;
	 * for example, with 4 placements a new adColonyAds gets 4 null slots.
	 */
	public void initialisePlacementArrays()
	{
	    	FTTMainActivity.isAmazon();
			int numPlacements = placementTypes.length;

			if (placementFlags == null)
			{
			placementFlags = new boolean[numPlacements];
			}

			if (adColonyAds == null)
			{
				adColonyAds = new com.adcolony.sdk.k[numPlacements];
			}
	}

	/**
	 * rewardAmounts must already hold an entry at this placement.
	 */
	public void setRewardAmount(int placement, int amount)
	{
		rewardAmounts[placement] = amount;
	}

  	/**
  	 * currentPlacement is set only on the UI thread and only if the ad object exists;
  	 * pendingPlacement is left unchanged.
  	 */
  	public void ShowAppLovinVideo(int placement)
 	{
 		activity.runOnUiThread(new Thread(new Runnable()
 		{
 			public void run()
 			{
				if (appLovinAd != null)
				{
					Log.d("FTTAdSupport", "Display AppLovin ad");
					currentPlacement = placement;
					rewardVerified = false;

					appLovinAd.show( activity, appLovinRewardListener, 
						appLovinPlaybackListener, appLovinDisplayListener );
				}
			}
		}));
	}

  	/**
  	 * Unlike the other show methods, this runs on the calling thread. Placement types other than 0
  	 * and 1 are ignored.
  	 */
  	public void ShowFacebookVideo(int placement)
 	{
    		int type = placementTypes[placement];
    		
    		if (type == 0)
    		{
    			if (facebookRewardedAd != null && facebookRewardedAd.isAdLoaded())
    			{
	    			DebugLog.debug("FTTAdSupport", "Display Facebook Video");
	    			currentPlacement = placement;
	    			pendingPlacement = currentPlacement;
	   			facebookRewardedAd.show();
			}
		}
		else if(type == 1 && facebookInterstitialAd != null)
		{
			if (facebookInterstitialAd.isAdLoaded() && !facebookInterstitialAd.isAdInvalidated())
			{
	    			DebugLog.debug("FTTAdSupport", "Display Non Rewarded Facebook Video");
	    			currentPlacement = placement;
				pendingPlacement = currentPlacement;
	   			facebookInterstitialAd.show();
			}
		}

	}

	public void ShowUnityAds(int placement)
	{
		showUnityAd(placement, false);
	}

	/**
	 * dolater lets a placement of any type be shown. The placement type indexes unityPlacements;
	 * for example, type 1 with a one-entry array falls back to "", the default placement. Nothing
	 * happens if the chosen placement is not ready.
	 */
	public void showUnityAd(int placement, boolean dolater)
	{
		int type = placementTypes[placement];
		if (type == 0 || dolater)
		{
			activity.runOnUiThread(new Thread(new Runnable()
			{
				public void run()
				{
					String placementName;
					if (type < unityPlacements.length)
						placementName = unityPlacements[type];
					else
						placementName = "";

					// an empty placement name means the default placement
					boolean defaultPlacement = "".equals(placementName);
					if (defaultPlacement ? UnityAds.isReady() : UnityAds.isReady(placementName))
					{
						DebugLog.debug("FTTAdSupport", "Display Unity ad");
						currentPlacement = placement;
						pendingPlacement = currentPlacement;
						// Set before onUnityAdsStart arrives, so IsUnityAdsDisplayed is true as
						// soon as show is called.
						unityAdsDisplayed = true;
						if (defaultPlacement)
							UnityAds.show(activity);
						else
							UnityAds.show(activity, placementName);
					}
				}
			}));
		}
	}


	public boolean IsAdMobInitialised()
	{
		return adMobInitialised;
	}

	/**
	 * Type 0 uses the rewarded ad and every other type uses the secondary interstitial. A miss
	 * with loadAd set asks the subclass to load that kind unless a load is already marked in
	 * progress.
	 */
	public boolean IsAdMobVideoAvailable(int placement, boolean loadAd)
	{
    		if (adMobInitialised)
    		{
	    		int type = placementTypes[placement];
	    			
	    		if (type == 0)
	    		{
				if (adMobRewardedAd != null)
				{
					if (adMobRewardReady)
						return true;
					else if (loadAd && !adMobVideoCaching && !adMobVideoLoadPending)
					{
						loadAdMobAds(true, false);
					}
				}
			}
			else if (adMobSecondaryInterstitial != null)
			{
				if (adMobSecondaryReady)
					return true;
				else if (loadAd && !adMobVideoCaching && !adMobVideoLoadPending)
				{
					loadAdMobAds(false, true);
				}
			}
		}
			
	 	return false;
	}
	
	public boolean IsAdMobVideoCaching()
	{
		return adMobVideoCaching;
	}

	public boolean ShowAdColonyInterstitial()
	{
		// Uses the last placement index with dolater set, so its type need not be 0. It returns
		// true whether or not an ad was shown.
		showAdColonyVideo(placementTypes.length - 1,true);
		return true;
	}

	public boolean ShowUnityAdsInterstitial()
	{
		// Same last-placement convention as ShowAdColonyInterstitial; true is returned regardless
		// of readiness.
		showUnityAd(placementTypes.length-1, true);
		return true;
	}

	public void showAdColonyVideo(int placement, boolean dolater)
	{
	if (adColonyEnabled && adColonyInitialised)
	{
		int type = placementTypes[placement];
		// The ad slot is chosen by placement type. For example, placement 2 of type 1 with dolater
		// set shows adColonyAds[1] if it is non-null and l() is false.
		if (type == 0 || dolater == true)
	        {
			activity.runOnUiThread(new Thread(new Runnable()
			{
				public void run()
				{
					if (adColonyAds[type] != null && !adColonyAds[type].l())
					{
					    DebugLog.debug("FTTAdSupport", "Display AdColony ad");
					    currentPlacement = placement;
					    pendingPlacement = currentPlacement;
					    adColonyAds[type].m();
					    adState = 2;
					    adColonyDisplayed = true;
					}
				}
			}));
		}
	}
	}

	/**
	 * These shutdown methods only clear the initialised flag; the SDK objects created earlier are
	 * kept.
	 */
	public void ShutdownAppLovin()
	{
		appLovinInitialised = false;
	}

	public void ShutdownUnityAds()
	{
	}

	public void ShutdownChartboost()
	{
		chartboostInitialised = false;
	}

	public void ShutdownAdColony()
	{
		adColonyInitialised = false;
	}
	
	public void ShutdownFacebook()
	{
		facebookInitialised = false;
	}
	
	public void ShutdownAdMob()
	{
		adMobInitialised = false;
	}

	public void ShowAdMobInterstitial(boolean queue)
	{
	activity.runOnUiThread(new Thread(new Runnable()
	{
	public void run()
	{
	    // Returns quietly when there is no interstitial or d() is false.
	    if (adMobInterstitial == null || !adMobInterstitial.d())
        return;
	
	if (queue)
	{
		FTTJNI.interstitialAboutToPlay(adMobInterstitial.c().a());
	}

	adMobInterstitial.f();

	// Marks the interstitial as showing, so onAdClosed reloads the primary interstitial.
	adMobInterstitialShowing = true;
	}
	}));
	}

	public void LoadAdMobInterstitial()
	{
		activity.runOnUiThread(new Thread(new Runnable()
		{
		public void run()
		{
			if (adMobInterstitial != null)
			{
				// Clears the ready flag before the request, so availability stays false until
				// onAdLoaded sets it again.
				adMobInterstitialReady = false;
				adMobInterstitial.a(new com.google.android.gms.ads.d_2.a_2().a());
			}
		}
		}));
	}
}
