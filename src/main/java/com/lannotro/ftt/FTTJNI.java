/*
 * Declares the native functions that the Java layer calls, with no Java bodies. Each static native
 * method is bound by JNI to a C or C++ implementation, and calling one before its library is
 * loaded throws UnsatisfiedLinkError. The methods fall into three groups. One forwards events from
 * third-party SDKs, notifications and the activity lifecycle. Another drives rendering and input:
 * surfaces, frame stepping, buffer swaps, touches and screen size. The last reads values back from
 * native code, such as IDs, timers and analytics values. Because the methods are static, the
 * native side receives the class rather than an instance.
 */
package com.lannotro.ftt;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.Surface;

public class FTTJNI {
    public static native void getFriendsComplete( int friendsCount );
    public static native void haveReceivedFacebookFriendScores( int number );
    public static native void areConnectedToFacebook( String accessToken );
    public static native void facebookPostSucceeded();
    public static native void failedToConnectToFacebook( String error, int requestId );
    public static native void cacheRewardedVideoSucceeded( int requestId, int adId );
    public static native void cacheRewardedVideoFailed( int requestId, int action, int code );
    /**
     * One call carries the whole reward: request and ad ids, whether it was an interstitial, the
     * reward type and currency, the placement, the cpm and the time watched.
     */
    public static native void rewardUser( int requestId, int adId, boolean interstital, String rewardType, String currency
        , String placement, double cpm, int timeToWatch );
    public static native void backButtonPressed();        
    public static native void interstitialAboutToPlay( String placement );
    public static native void videoAdClicked( int adId, String placement );
    public static native void videoAboutToPlay( String placement );
	public static native void AdMobInterstitialPingback( String eventType, String type
        , double revenue, int duration );
    public static native void MediatedVideo( String gameName );
	public static native void NativeDialogButton( int index );
    public static native void onCreate();
    public static native void onStart();	
    /**
     * Gives native code the Surface to draw on together with the activity; onVulkanSurfaceLost is
     * the matching call when that surface goes away.
     */
    public static native void onVulkanSurfaceAcquired( Surface surface, FTTMainActivity activity );
    public static native void onVulkanSurfaceLost();
    public static native void setupCallbacks();
    public static native void SetScreen( int w, int h );
    public static native void SetScreenSize( float screensize );
    /**
     * pointerId keeps touches from several pointers apart, and action tells native code what
     * happened to that pointer at x, y.
     */
    public static native void AddTouch( float x, float y, int action, int pointerId );
    public static native boolean initializeVulkanEarly();
    public static native void step();
    public static native void appPaused();
    public static native void appResumed();
    public static native void appBecomeActive();
    public static native void appResignActive();
    public static native void appDestroyed();
    public static native void SwappyGLInit(FTTMainActivity activity);
    public static native void SwappyGLDestroy();
    public static native boolean SwappyGLEnabled();  
    /**
     * The display and surface arrive as native handles packed into 64-bit integers; the boolean
     * comes back from the native swap.
     */
    public static native boolean SwapBuffers(long display, long surface);    
    
    /**
     * These take no arguments and return nothing, so each only signals an event; any outcome must
     * be read through other calls.
     */
    public static native void SafeModeSetInSafeMode();    
    public static native void SafeModeSetNotInSafeMode();    
    public static native void SafeModeExitSafeMode();    
    public static native void SafeModeResetProfile();    
    public static native void SafeModeResetCustomData();    
    public static native void DeleteCloud();
    
    public static native void NotificationAppLaunchedCB( String intent, String body, String title );
    public static native void NotificationCB( String frequency );

    public static native int SetSessionID();
    /**
     * Returns a number of seconds computed in native code for the notification picked by type and
     * index.
     */
    public static native int GetNotificationsSeconds( int type, int index );
    public static native boolean GetShouldSendNotification( int index );
    public static native void ShowDownloadMessageBox();
    public static native void getJNIEnv( Context context ); 
    public static native void getAssetManager( AssetManager am ); 
    public static native boolean getAreConnectedToFacebook();
    public static native int getLuckyPotSeconds();
    public static native int getEnergySeconds();
    public static native void AddRepeatAndTimeNotifications();
    public static native void setExpansionRequired( boolean required );
    public static native void setExpansionProgress( int progress );
    public static native void setExpansionPath( String path );
    public static native String GetPackageName();
    public static native void setSaveFilesDir( String path );
    public static native int GetUserID();
    public static native void setDeviceModel( String model );
    public static native boolean getAreConnectedToGoogle();
    public static native void areConnectedToGoogle( boolean signedIn );
    public static native void setIsAmazon();    
    public static native String GetInstallSourceTracker();
    public static native String GetInstallSourceCampaign();
    public static native void googleNeedsStoragePermission( int requestCode );
    public static native void haveLoadedGoogleSavedGame( boolean successful, String name );
    public static native void haveSavedGoogleSavedGame( boolean successful, String name );
    public static native boolean LoadProfile();	
    public static native boolean HaveServerTimeForMatch();
    public static native long GetServerTimeMillseconds();
	public static native long GetInstallTimestamp();
    public static native String GetSessionID();
    public static native void AdjustVerificationFailed();
    public static native void AdjustVerificationSucceeded();
    /**
     * Passes the nine floats of a 3x3 matrix one by one, named by row and then column.
     */
    public static native void worldOriUpdated( float m00, float m01, float m02, float m10, float m11, float m12
        , float m20, float m21, float m22 );
    public static native void InstallSourceCB( String campaign, String tracker );
    public static native boolean AnalyticsKinesisEnabled();
    /**
     * These four callbacks all return double, whatever the value they report.
     */
    public static native double AnalyticsUserIDCB();
    public static native double AnalyticsUserTypeCB();
    public static native double AnalyticsUserGroupCB();
    public static native double AnalyticsUserProgressCB();
}
