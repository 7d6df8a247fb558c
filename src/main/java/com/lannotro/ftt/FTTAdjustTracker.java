/*
 * Wires Adjust purchase-verification results into native code and Adjust events, and forwards
 * activity resume and pause to Adjust. The token fields start null and are filled by
 * FTTAnalyticsManager.Init, so the verification callback depends on Init having run first. The
 * constructor records the newest tracker in a static field. LifecycleForwarder is registered with
 * the Application by Init after Adjust.onCreate.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;

public class FTTAdjustTracker
    implements OnADJPVerificationFinished {
	/**
	 * Overwritten by every constructor call, so it refers to the most recently built tracker.
	 */
	private static FTTAdjustTracker instance = null;

	public static boolean adjustEnabled;

	/**
	 * Protected so FTTAnalyticsManager, in the same package, can assign the app token and the
	 * event tokens below directly during Init.
	 */
	protected String appToken = null;
	protected String purchaseEventToken = null;
	protected String failedEventToken = null;
	protected String unknownEventToken = null;
	protected String notVerifiedEventToken = null;

	protected Application application = null;

	public FTTAdjustTracker( Application application ) {
		this.application = application;
		instance = this;
	}

	public void TrackEvent( String eventToken ) {
		AdjustEvent adjustEvent = new AdjustEvent( eventToken );
		Adjust.trackEvent( adjustEvent );
	}

	@Override
	public void onVerificationFinished( ADJPVerificationInfo info ) {
		DebugLog.debug( "Adjust", "Validation state = " + info.getVerificationState().toString() );
		DebugLog.debug( "Adjust", "Message = " + info.getMessage() );
		DebugLog.debug( "Adjust", "Status code = " + info.getStatusCode().toString() );
		// The verification state is read once and compared by identity, which works because the
		// states are enum constants.
		ADJPVerificationState state = info.getVerificationState();
		// Passed only notifies native code. Failed notifies native code and tracks
		// failedEventToken. Unknown only tracks unknownEventToken. NotVerified tracks its token
		// only when it is non-null and non-empty. Any other state does nothing.
		if( state==ADJPVerificationState.ADJPVerificationStatePassed ) {
			FTTJNI.AdjustVerificationSucceeded();
		} else if( state==ADJPVerificationState.ADJPVerificationStateFailed ) {
			FTTJNI.AdjustVerificationFailed();
			AdjustEvent adjustEvent = new AdjustEvent( failedEventToken );
			Adjust.trackEvent( adjustEvent );
		} else if( state==ADJPVerificationState.ADJPVerificationStateUnknown ) {
			AdjustEvent adjustEvent = new AdjustEvent( unknownEventToken );
			Adjust.trackEvent( adjustEvent );
		} else if( state==ADJPVerificationState.ADJPVerificationStateNotVerified ) {
			if( notVerifiedEventToken!=null && notVerifiedEventToken.length()>0 ) {
				AdjustEvent adjustEvent = new AdjustEvent( notVerifiedEventToken );
				Adjust.trackEvent( adjustEvent );
			}
		}
	}

	/**
	 * The constructor ignores its listener argument, and Init passes null. Only the resume and
	 * pause callbacks act, so Adjust sees every activity's foreground changes.
	 */
	static final class LifecycleForwarder implements Application.ActivityLifecycleCallbacks {
		LifecycleForwarder(AdjustAttributionListener listener) {
			// Nothing to do.
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			//Nothing to do.
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			//Nothing to do.
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			//Nothing to do.
		}

		@Override
		public void onActivityStarted(Activity activity) {
			//Nothing to do.
		}

		@Override
		public void onActivityStopped(Activity activity) {
			//Nothing to do.
		}

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}
	}
}
