/*
 * An Application subclass that holds one static FTTAdjustTracker. onCreate creates it, and
 * GetAdjustTracker rebuilds it lazily from the main activity's application context when it is
 * null.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class FTTGlobalApplication extends Application {

  protected static FTTAdjustTracker adjustTracker = null;

  /**
   * Returns null when the field is unset and no main activity instance or application context is
   * available.
   */
  public static Object GetAdjustTracker() {
    if ( adjustTracker == null ) {
      Activity activity = FTTMainActivity.instance;
      if ( activity != null ) {
        Context context = activity.getApplicationContext();
        if ( context != null ) {
          adjustTracker = new FTTAdjustTracker((Application)context);
        }
      }
    }

    return adjustTracker;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    a.j.a_2.b(this);
  }

  @Override
  public void onCreate() {
    // Created before super.onCreate, so the tracker exists before the base class's startup runs.
    adjustTracker = new FTTAdjustTracker(this);
    super.onCreate();

    if ( AudienceNetworkAds.isInAdsProcess(this) ) {
    }
  }
}
