/*
 * Tracks one interstitial ad's lifecycle in four flags, which the shared listener and the public
 * methods read and update. initialise stores the activity, starts the ad SDK if it is not already
 * initialised, then calls the subclass hook onInitialise. Loading and showing are posted to the
 * activity's UI thread. A dismissed ad calls CacheInterstitial again, so the next load is
 * requested right away.
 */
package com.lannotro.ftt;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Nothing loads until SetInterstitialTestID marks the manager initialised. interstitialAd is only
 * assigned by subclasses, and release clears it.
 */
public abstract class FTTFBAudienceManager 
{
	protected FTTMainActivity activity;

	// INTERSTITIALS
	private boolean interstitialInitialised = false;
	
	protected boolean interstitialDisplaying = false;
	protected boolean interstitialAvailable = false;
	protected boolean interstitialLoading = false;
	protected InterstitialAd interstitialAd = null;
	
	private String testDeviceId = null;
	
	/**
	 * Displaying an ad clears interstitialAvailable, and an error clears both available and
	 * loading, so CacheInterstitial's guard lets a new load start afterwards. A successful load
	 * sets available and ends loading.
	 */
	protected InterstitialAdListener adListener = new InterstitialAdListener()
	{
		public void onInterstitialDisplayed(Ad ad)
		{	
			interstitialDisplaying = true;
			interstitialAvailable = false;
		}
		
		public void onInterstitialDismissed(Ad ad)
		{
			interstitialDisplaying = false;
			// available was already cleared in onInterstitialDisplayed, so the cache guard passes
			// and the next load begins.
			CacheInterstitial();
		}
		
		public void onError(Ad ad, AdError error)
		{
			DebugLog.debug("FTTFBAudience", "Interstitial onError: " + error.getErrorMessage());
			interstitialAvailable = false;
			interstitialLoading = false;
		}
		
		public void onAdLoaded(Ad ad)
		{
			DebugLog.debug("FTTFBAudience", "Interstitial onAdLoaded");
			interstitialAvailable = true;
			interstitialLoading = false;
		}
		
		public void onAdClicked(Ad ad) {}
		public void onLoggingImpression(Ad ad) {}
	};
	
	// INTERSTITIALS
	public void CacheInterstitial() 
	{
		activity.runOnUiThread(new Thread(new Runnable() {
			public void run() {
				// The guard is evaluated on the UI thread when the task runs, so repeated requests
				// made while a load is in flight, or while an ad is ready, do nothing.
				if(interstitialInitialised && !interstitialAvailable && !interstitialLoading && interstitialAd != null) 
				{
					interstitialLoading = true;
					if(testDeviceId != null) 
					{
						// While an id is set, the test device is registered again before every
						// load.
						AdSettings.addTestDevice(testDeviceId);
					}
					interstitialAd.loadAd();
				}
			}
		}));
	}

	public boolean IsInterstitialAvailable() 
	{
		return interstitialAvailable;
	}
	
	public boolean IsInterstitialDisplaying() 
	{
		return interstitialDisplaying;
	}
	
	public boolean IsInterstitialInitialised() 
	{
		return interstitialInitialised;
	}
	
	public void SetInterstitialTestID(final String _testDeviceId) 
	{
		testDeviceId = _testDeviceId;
		// Setting this flag is what enables loading. Passing null still initialises, just without
		// a test device.
		interstitialInitialised = true;
		
		CacheInterstitial();
	}
	
	public void ShowInterstitial() 
	{
		activity.runOnUiThread(new Thread(new Runnable() 
		{
			public void run() 
			{
				// Only null is guarded here. interstitialAvailable is not consulted before show.
				if(interstitialAd != null) {
					interstitialAd.show();
				}
		    }
		}));
	}
	
	public void initialise(FTTMainActivity mainActivity)
	{
		activity = mainActivity;
		// The SDK is initialised only when it is not already, so repeated initialise calls skip
		// that step but still run onInitialise.
		if(!com.facebook.ads.AudienceNetworkAds.isInitialized(mainActivity))
		{
			AudienceNetworkAds.buildInitSettings(activity).initialize();
		}
		
		onInitialise();
	}
	
	public void release()
	{
		if(interstitialAd != null)
		{
			interstitialAd.destroy();
			interstitialAd = null;
		}
		
		// After this reset, loading stays off until SetInterstitialTestID runs again, and
		// interstitialAd stays null until it is assigned anew.
		interstitialInitialised = false;
		interstitialAvailable = false;
		interstitialDisplaying = false;
		interstitialLoading = false;
	}
	
	protected abstract void onInitialise();
}
