package com.lannotro.pool;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.adcolony.sdk.g;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;

import pmt.thearmking.modmenu.StaticActivity;

/**
 * Entry activity that loads the native libraries when the class loads, then in onCreate builds the
 * ad, push, Facebook, dialog and analytics managers before the base onCreate, and in onStart
 * creates the render view and the remaining managers. The static lifecycleDisabled flag, set when
 * the game library fails to load, cuts both methods short: onCreate runs only the base setup and
 * onStart shows an install message. Launches from a notification, at creation or through a new
 * intent, forward their id, title and body to native code.
 */
public class MainActivity extends FTTMainActivity {
    /**
     * Assigned in onCreate; onStart uses it as the context for the install dialog.
     */
    static MainActivity instance;

    static {
        MainActivity.loadNativeLibraries ();
    }

    /**
     * Also called by SafeModeActivity. A GLES3 load failure is only printed, while any Throwable
     * from loading the game library sets lifecycleDisabled.
     */
    public static void loadNativeLibraries()
    {
        try
        {
            System.loadLibrary( "GLESv3" );
        }
        catch (java.lang.UnsatisfiedLinkError e)
        {
            System.err.println("MainActivity encountered UnsatisfiedLinkError exception loading GLESv3. \n" + e);
        }

        try
        {
            System.loadLibrary( "Pool" );
            lifecycleDisabled = false;
        }
        catch (Throwable e)
        {
            // the game library could not be loaded
            lifecycleDisabled = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        StaticActivity.Start(this);

        instance = this;

        // Only the base setup runs on this path; none of the managers below are created.
        if(lifecycleDisabled)
        {
            // Allow the base class to initialize whatever it needs to, then exit.
            super.onCreate(savedInstanceState);
            return;
        }

        // load up our ads...
        g appOptions = AdColonyMediationAdapter.getAppOptions();
        appOptions.b("1");
        appOptions.a(true);

        AppLovinPrivacySettings.setHasUserConsent(true, instance);

        googlePlusManager = null;
        pushNotifications = new PushNotifications();
        pushNotifications.initialise(this);
        FTTDeviceManager.requireGlEs3 = true;
        FTTMainActivity.adSupport = new AdSupport();
        adSupport.attachActivity (this);
        facebookManager = new FacebookKeyHashManager();
        facebookManager.initialize(this, R.string.facebook_id);
        nativeDialog = new PoolNativeDialog();
        analyticsManager = new AnalyticsManager(this);
        analyticsManager.initialise();

        super.onCreate(savedInstanceState);

        // Grab any intent that triggered this
        Intent intent = getIntent();
        boolean comingFromNotification = intent.getBooleanExtra("fromNotification", false);
        if (comingFromNotification)
        {
            String id = intent.getStringExtra("ID");
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");

            // A missing or empty body falls back to the default extra: with body "" and default
            // "Hi", native code receives "Hi".
            if (body == null || body.isEmpty())
                body = intent.getStringExtra("default");

            FTTJNI.NotificationAppLaunchedCB(id, title, body);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handle any switches from the notification service
        boolean comingFromNotification = intent.getBooleanExtra("fromNotification", false);
        if (comingFromNotification)
        {
            String id = intent.getStringExtra("ID");
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");

            if (body == null || body.isEmpty())
                body = intent.getStringExtra("default");

            FTTJNI.NotificationAppLaunchedCB(id, title, body);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Only request code 2 is examined; a denial or an empty result, which Android gives for a
        // cancelled request, is only logged.
        if (requestCode == 2)
        {
            if ( grantResults.length > 0) {
                if ( grantResults[0] ==  PackageManager.PERMISSION_DENIED) {
                    Log.d("FTTMainActivity", "PackageManager.PERMISSION_DENIED");
                }
            } else {
                Log.d("FTTMainActivity", "PackageManager.PERMISSION_DENIED");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(lifecycleDisabled)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
            builder.setMessage(R.string.install_from_google_play);

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        // Returning here leaves appRunning false, so a later onStart, after safe mode is cleared,
        // still performs the setup below.
        if(safeMode)
        {
            startActivity(new Intent(this, SafeModeActivity.class));
            return;
        }

        // onStart fires on every return to the foreground; appRunning limits the view and manager
        // setup to the first pass.
        if (appRunning)
            return;

        setContentView(R.layout.main);

        appRunning = true;

        FTTJNI.getJNIEnv(getApplicationContext());

        String deviceModel = Build.MODEL;
        FTTJNI.setDeviceModel(deviceModel);


        FrameLayout.LayoutParams lpFillParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.root);

        surfaceCallbacks = new PoolSurfaceCallbacks();

        // The render view is inserted at index 0 so it sits beneath every other child of the root
        // layout.
        if (initRenderer(mainLayout, lpFillParent, false)) {
            vulkanView = new PoolSurfaceView(getApplicationContext());
            vulkanView.setLayoutParams(lpFillParent);
            mainLayout.addView(vulkanView, 0);
        }

        initManagers();

        fbAudienceManager = new FacebookInterstitialManager();
        fbAudienceManager.initialise(this);

        // A facebookManager of another type makes the cast throw ClassCastException and a null one
        // throws explicitly; onCreate assigns a FacebookKeyHashManager, so the normal path passes.
        FacebookKeyHashManager keyHashManager = (FacebookKeyHashManager)facebookManager;
        if (keyHashManager == null)
        {
            throw new NullPointerException();
        }
    }


}
