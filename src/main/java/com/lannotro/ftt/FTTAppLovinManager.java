/*
 * Manages one AppLovin interstitial through static state. initSdk stores the activity and starts
 * the SDK, and Init marks the manager initialised and requests an ad. Loading is asynchronous:
 * adReceived fills the single ad slot, ShowInterstitial shows whatever is in it, and the display
 * listener tracks visibility. When the ad is hidden, the listener empties the slot, requests the
 * next ad and restores full-screen layout flags.
 */
package com.lannotro.ftt;

import android.util.Log;
import android.view.View;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class FTTAppLovinManager {

    /**
     * Set only by initSdk; preloading, showing and restoring flags all use it.
     */
    private static FTTMainActivity activity;

    private static AppLovinAd ad;
    private static boolean initialised = false;
    private static boolean displaying = false;

    public static void Init() {
        initialised = true;
        preloadAd();
    }

    public static boolean IsAvailable() {
        // ad is cleared when a shown ad closes, so this stays false until adReceived replaces it.
        return ad!=null;
    }

    public static boolean IsDisplaying() {
        return displaying;
    }

    public static boolean IsInitialised() {
        // Both Init and initSdk must have run. If Init runs before initSdk, its preload is
        // skipped, and no ad loads until preloadAd is called again.
        return initialised && activity!=null;
    }

    public static boolean ShowInterstitial() {
        AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( activity ), activity );
        interstitialAd.setAdDisplayListener( displayListener );
        interstitialAd.showAndRender( ad );
        // Returns displaying as it stands when showAndRender returns, so it is true only if
        // adDisplayed has already fired by then.
        return displaying;
    }

    public static void initSdk( FTTMainActivity activity ) {
        FTTAppLovinManager.activity = activity;
        AppLovinSdk.initializeSdk( activity );
        // Reset so that a re-initialised SDK does not report an ad as still showing.
        displaying = false;
        AppLovinSdk sdk = AppLovinSdk.getInstance( activity.getApplicationContext() );
        sdk.getSettings().setVerboseLogging( true );
    }

    public static void preloadAd() {
        if( !initialised || activity==null ) {
            return;
        }
        AppLovinSdk sdk = AppLovinSdk.getInstance( activity );
        // A successful load replaces the slot. A failure only logs, leaving the slot unchanged
        // with no retry here.
        sdk.getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {

            @Override
            public void adReceived( AppLovinAd receivedAd ) {
                Log.d( "AppLovinManager", "adReceived" );
                ad = receivedAd;
            }

            @Override
            public void failedToReceiveAd( int errorCode ) {
                Log.d( "AppLovinManager", "failedToReceiveAd, error code: " + errorCode );
            }
        } );
    }

    private static AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed( AppLovinAd ad ) {
            Log.d( "AppLovinManager", "adDisplayed" );
            displaying = true;
        }
        @Override
        public void adHidden( AppLovinAd ad ) {
            Log.d( "AppLovinManager", "adHidden" );
            // The slot is cleared before preloadAd so that an adReceived arriving during the call
            // is not wiped out afterwards.
            FTTAppLovinManager.ad = null;
            preloadAd();
            displaying = false;

            // Restore the full screen layout flags once the ad is closed.
            activity.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
        }
    };
};
