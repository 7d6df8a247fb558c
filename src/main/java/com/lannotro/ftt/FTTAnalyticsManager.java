/*
 * Routes game-side analytics calls to Adjust, an AWS Kinesis Firehose recorder, and Facebook app
 * events. Init configures Adjust and the Adjust purchase SDK through the FTTAdjustTracker held by
 * FTTGlobalApplication, and it does nothing Adjust-related when that tracker is null. The recorder
 * is created by a game's manager in initialise, and then createRecorder builds its Firehose
 * client. LogKinesisEvent, pollSubmit and RetryUnsentEvents all pass through submitIfStale, which
 * throttles uploads using a static timestamp shared by all instances. Purchases go to Adjust with
 * revenue and to Facebook.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.net.Uri;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.purchase.ADJPConfig;
import com.adjust.sdk.purchase.ADJPLogLevel;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Currency;
import java.util.Date;

public class FTTAnalyticsManager {
// AWS stuff
	public void Init( String kinesisStreamName,
	                  String AdJustAppToken,
	                  String AdJustPurchaseEventToken,
	                  String AdJustFailedEventToken,
	                  String AdJustUnknownEventToken,
	                  String AdJustNotVerifiedEventToken,
	                  String AdJustSKU,
	                  String AdJustEURSKU,
	                  boolean adjustSandbox ) {
		// Both results are discarded, so these calls run only for their side effects.
		FTTDeviceManager.GetGAID();
		FTTDeviceManager.GetDeviceID();

		DebugLog.debug( getClass().getName(), "FTTAnalyticsManager Init()" );

		// With no recorder, the stream name is not stored anywhere.
		if( recorder!=null ) {
			recorder.streamName = kinesisStreamName;
		}

		FTTAdjustTracker adjustTracker = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
		if( adjustTracker!=null ) {
			adjustTracker.appToken = AdJustAppToken;
			adjustTracker.purchaseEventToken = AdJustPurchaseEventToken;
			adjustTracker.failedEventToken = AdJustFailedEventToken;
			adjustTracker.unknownEventToken = AdJustUnknownEventToken;
			adjustTracker.notVerifiedEventToken = AdJustNotVerifiedEventToken;

			// The Google Analytics client id, read from the tracker's "&cid" field, is attached to
			// every Adjust session as the partner parameter "cid".
			Tracker defaultTracker =
			GoogleAnalytics.getInstance( adjustTracker.application ).newTracker( 0 );
			String googleAnalyticsClientId = defaultTracker.get( "&cid" );
			Adjust.addSessionPartnerParameter( "cid", googleAnalyticsClientId );

			// The sandbox flag chooses both the Adjust environment and the verbose log level. The
			// same environment is reused for the purchase SDK config below.
			String environment =
			adjustSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
			AdjustConfig config = new AdjustConfig( adjustTracker.application,
			                                        adjustTracker.appToken,
			                                        environment );

			if( adjustSandbox ) {
				config.setLogLevel( LogLevel.VERBOSE );
			}
			config.setOnAttributionChangedListener( new AdjustAttributionListener( adjustTracker ) );

			Adjust.onCreate( config );
			// Registered after Adjust.onCreate, so resume and pause calls reach a configured SDK.
			adjustTracker.application.registerActivityLifecycleCallbacks( new FTTAdjustTracker.LifecycleForwarder( null ) );

			// Requires FTTMainActivity.instance to exist and have an intent. The launch intent's
			// data URI is handed to Adjust as a possible deep link.
			Uri deepLinkIntentData = FTTMainActivity.instance.getIntent().getData();
			Adjust.appWillOpenUrl( deepLinkIntentData );

			Adjust.setEnabled( false ); // initialise in disabled mode.

			// The purchase SDK uses VERBOSE logging in both environments, unlike the main SDK.
			ADJPConfig adjustPurchaseConfig = new ADJPConfig( adjustTracker.appToken, environment );
			adjustPurchaseConfig.setLogLevel( ADJPLogLevel.VERBOSE );

			// initialise Adjust Purchase SDK with previously prepared configuration object
			AdjustPurchase.init( adjustPurchaseConfig );
		}
	}

	/**
	 * Sends only purchaseValue as a negative IAP event, and does nothing when there is no
	 * recorder.
	 */
	public void recordValue(String purchaseSKU, long purchaseValue) {
		if( recorder != null ) {
			recorder.sendNegativeIapEvent( purchaseValue );
		}
	}

	public void EnableAdjust( boolean isActive ) {
		FTTAdjustTracker adjustTracker = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
		if( adjustTracker!=null ) {
			// Only the static flag changes, and only when a tracker exists.
			FTTAdjustTracker.adjustEnabled = isActive;
		}
	}

	public void SetCrashlyticsUserID(String ID)
	{
	}

	public void SetCrashlyticsCustomKey(String k, String v)
	{
	}

	public void SetCrashlyticsCustomKey(String k, int v)
	{
	}

	/**
	 * Starts at 0, so the first submitIfStale call in a process always submits.
	 */
	private static long lastSubmitMillis;

	// Submits queued events at most once every five minutes, unless auto-submit is off.
	private void submitIfStale() {
		// Stops when terms have not been accepted, since SetTOSAccepted drives autoSubmit. A null
		// recorder falls through, and SubmitAWSEvents then checks for null itself.
		if( recorder != null && recorder.autoSubmit == false )
			return;

		Date date = new Date();
		Timestamp timestamp = new Timestamp( date.getTime() );
		// The window is 5 * 60 * 1000 = 300000 ms. For example, a call 299999 ms after the last
		// submit skips, while one 300001 ms after submits. The timestamp is updated only when a
		// submit happens.
		if( timestamp.getTime() - lastSubmitMillis > 5 * 60 * 1000 ) {
			SubmitAWSEvents();
			lastSubmitMillis = timestamp.getTime();
		}
	}

	public void pollSubmit() {
		if( recorder != null ) {
			submitIfStale();
		}
	}

	public void SubmitAWSEvents() {
		if( recorder != null ) {
			// canSubmit is a second gate, separate from autoSubmit.
			if( recorder.canSubmit ) {
				recorder.submitRecords();
			}
		}
	}

	protected Activity activity;

	/**
	 * A game's manager creates its recorder here; without one nothing is recorded.
	 */
	public void initialise() {
	}

	/**
	 * Requires recorder and recorder.activity to be set. If the Firehose recorder cannot be built,
	 * recorder.recorder is left null.
	 */
	public void createRecorder() {
		// The Firehose client writes into the app's cache directory and uses the EU_WEST_1 region,
		// while the Cognito credentials come from US_EAST_1.
		if( recorder != null ) {
			File cacheDir =
			recorder.activity.getApplicationContext().getCacheDir();
			// Put your Amazon Kinesis Firehose stream's region here
			Regions region = Regions.EU_WEST_1;
			// Create a CognitoCachingCredentialsProvider object with your Identity Pool ID
			CognitoCachingCredentialsProvider credentialsProvider =
			new CognitoCachingCredentialsProvider( recorder.activity.getApplicationContext(),
			                                       "us-east-1:00000000-0000-0000-0000-000000000000",
			                                       Regions.US_EAST_1 );
			// On an AmazonClientException the outer recorder is kept but its Firehose client stays
			// null.
			try {
				recorder.recorder = new KinesisFirehoseRecorder( cacheDir, region, credentialsProvider );
			} catch( AmazonClientException ace ) {
				DebugLog.error( "FTTAWSKinesisFirehose", "AmazonClientException " + ace );
				recorder.recorder = null;
			}
		}
	}

	public void RetryUnsentEvents() {
		if( recorder != null ) {
			// Pending events are handed over first, then the usual five-minute throttle decides
			// whether to upload.
			recorder.submitPendingEvents();
			submitIfStale();
		}
	}

	protected KinesisEventRecorder recorder = null;

	public void SetTOSAccepted( boolean AcceptState ) {
		if( recorder != null ) {
			// Accepting terms turns on auto-submit; rejecting it stops submitIfStale from
			// uploading.
			recorder.autoSubmit = AcceptState;
		}
	}
// AWS stuff

// FaceBook stuff
	public void LogFacebookPredefinedEvent( final int predefinedEvent,
	                                        final String name,
	                                        final double amount,
	                                        final String currency,
	                                        final String productID ) {
		// The int is used as an ordinal of FacebookPredefinedEvent, so a value outside the enum's
		// range throws ArrayIndexOutOfBoundsException.
		FacebookPredefinedEvent fae = FacebookPredefinedEvent.values()[predefinedEvent];
		FTTFacebookManager manager = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
		manager.logEvent( fae, name, amount, currency, productID );
	}

	public void LogKinesisEvent( final String json ) {
		if( recorder != null ) {
			recorder.recordEvent( json );
			submitIfStale();
		}
	}

	/**
	 * Revenue and currency are looked up by SKU. A stored purchase, if present, is told it was
	 * logged. Adjust gets a revenue event only when a tracker exists. Facebook logging always
	 * runs, and Currency.getInstance throws IllegalArgumentException for an unrecognised currency
	 * code.
	 */
	public void LogPurchase(final String purchaseSKU) {
		FTTAdjustTracker adjustTracker = (FTTAdjustTracker) FTTGlobalApplication.GetAdjustTracker();
		double revenue = FTTIAP.GetRevenueValue(purchaseSKU);
		String currency = FTTIAP.GetCurrencyCode(purchaseSKU);
		if( FTTIAP.getStoredPurchase(purchaseSKU)!=null ) {
			FTTIAP.getStoredPurchase(purchaseSKU).onPurchaseLogged();
		}

		if( adjustTracker!=null ) {
			AdjustEvent adjustEvent = new AdjustEvent( adjustTracker.purchaseEventToken );
			adjustEvent.setRevenue( revenue, currency );
			Adjust.trackEvent( adjustEvent );
		}

		FTTFacebookManager manager = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
		AppEventsLogger fbLogger = AppEventsLogger.newLogger( manager.activity );
		fbLogger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(currency));
	}
// FaceBook stuff
}
