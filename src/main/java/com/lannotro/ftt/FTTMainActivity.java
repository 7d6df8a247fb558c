/*
 * Runs the game's main Android activity and links the platform lifecycle to the FTTJNI layer and
 * to a set of optional managers. onCreate reads saved graphics options and a boot-attempt count to
 * decide safe mode. onStart passes the asset manager and save directory to FTTJNI and starts an
 * advertising-ID lookup, and initRenderer picks Vulkan or a GL view. Touch, key, focus and
 * lifecycle callbacks are forwarded to FTTJNI. onCreate, onStart, onStop, onPause, onResume and
 * onWindowFocusChanged return early when lifecycleDisabled is set. The static manager getters
 * reach the current activity through the instance field, which onCreate and onResume set, and
 * return null until it exists.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FTTMainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	public static FTTAdSupport adSupport;
	/**
	 * Set only by SetViewport and read back by getViewportWidth and getViewportHeight; the
	 * activity itself never derives it from the window.
	 */
	private static int viewportWidth;
	private static int viewportHeight;

	/**
	 * Current activity, set first thing in onCreate and again in onResume; every static helper
	 * below dereferences it, so only the null-checking getters may run before onCreate.
	 */
	static FTTMainActivity instance;

	static AssetManager assetManager;

	protected static boolean appRunning = false;
	protected static boolean resumed = false;

	/**
	 * Set in onCreate when OpenGL ES 3 is required but missing, or when the boot-attempt count
	 * reaches 4; onStop, onPause and onResume then skip the renderer, notification and sign-in
	 * work.
	 */
	public static boolean safeMode = false;

	/**
	 * Largest visible-frame dimension seen so far, in pixels; updateScreenSize only ever raises
	 * it.
	 */
	protected int screenSize;
	/**
	 * Chooses whether the screen size is the shorter or the longer side of the visible frame;
	 * false here, so the longer side is used.
	 */
	private boolean useMinDimension = false;

	/**
	 * When true, the lifecycle callbacks only call through to the base class and do nothing else.
	 */
	protected static boolean lifecycleDisabled = false;

	// The last storage permission request code sent, so a request is made once per code.
	static int lastStoragePermissionRequest = 0;

	protected FTTFBAudienceManager fbAudienceManager = null;

	protected FTTPushNotifications pushNotifications = null;
	protected FTTGooglePlusManager googlePlusManager = null;
	protected FTTFacebookManager facebookManager = null;
	protected FTTHttpDownloadManager httpDownloadManager = null;
	protected FTTBannerAdsManager bannerAdsManager = null;
	protected FTTAnalyticsManager analyticsManager = null;
	protected FTTNativeDialog nativeDialog = null;
	protected BaseListener surfaceCallbacks = null;

	/**
	 * Non-null only when initRenderer chose the GL path; pause and resume prefer it over
	 * vulkanView.
	 */
	private GameInputView2 swappyView = null;
	protected VulkanSurfaceView vulkanView = null;

	/**
	 * Hands this activity to the URL, file, clipboard and keyboard helpers; nothing in this class
	 * calls it, so whoever owns the activity must call it before those helpers are used.
	 */
	public void initManagers() {
		FTTURLManager.activity = this;
		ActivityBase.mainActivity = this;
		FTTFileManager.setActivity(this);
		FTTClipboardMngr.init(getApplicationContext());
		FTTKeyboard.setActivity(this);
	}

    /**
     * Reapplies the immersive flags on each call, since sticky immersive mode can be dropped after
     * focus changes, then measures the visible frame.
     */
    public void updateScreenSize() {
        Window window = getWindow();

        final int immersiveFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        View decorView = window.getDecorView();

        if (decorView != null) {
            decorView.setSystemUiVisibility(immersiveFlags);

            Rect r = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(r);

            int currentScreenSize = 0;
            // Width is right - left and height is bottom. For a frame of 0..1080 by 0..2280 the
            // max branch gives 2280.
            if (useMinDimension)
                currentScreenSize = Math.min(r.right - r.left, r.bottom);
            else
                currentScreenSize = Math.max(r.right - r.left, r.bottom);

            // screenSize never shrinks: a later, smaller frame such as one reduced by the keyboard
            // leaves the earlier value in place.
            if (currentScreenSize > screenSize)
                screenSize = currentScreenSize;
        }

    }

    public static Object GetFBAudienceManager() {
        if (instance == null) {
            return null;
        }
        
        return instance.fbAudienceManager;
    }

	/**
	 * Always returns false in this build, after logging that value.
	 */
	public static boolean isAmazon() {
        boolean amazon = false;

        DebugLog.debug("FTTMainActivity", "GetIsAmazon() = " + amazon);
        return amazon;
    }

    public static String GetApplicationName() {
        final ApplicationInfo appInfo = instance.getApplicationInfo();
        final int resID = appInfo.labelRes;
        // A labelRes of 0 means the label was given as a literal string rather than a resource, so
        // nonLocalizedLabel is used instead of resource lookup.
        return resID == 0 ? appInfo.nonLocalizedLabel.toString() : instance.getString(resID);
    }

    public static int GetVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (final android.content.pm.PackageManager.NameNotFoundException e) {
        }
        // -1 signals that the package manager did not know this package name.
        return -1;
    }

    public static String GetVersionNumber() {
        String versionNumber = "";
        try {
            versionNumber = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (final android.content.pm.PackageManager.NameNotFoundException e) {
            // The caller gets this marker string instead of an exception when the package lookup
            // fails.
            versionNumber = "VersionNumberNotFound";
        }

        return versionNumber;
    }

    /**
     * A test build is one installed as debuggable.
     */
    public static boolean isTestBuild() {
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String GetPackageName() {
        return instance.getPackageName();
    }

    /**
     * Opens fileName from the game's storage directory in another app. It returns silently when no
     * storage directory is available. fileProvider must be the authority of a FileProvider
     * declared for that directory.
     */
    public static void OpenDocsFile(final String fileName, final String fileProvider) {
        File storageDir = null;
        Application app = instance.getApplication();

        storageDir = FTTFileManager.getStorageDirectory(app);
        if (storageDir == null)
            return;

        Uri uri = FileProvider.getUriForFile(app, fileProvider, new File(storageDir, fileName));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Grants the receiving app temporary read access to the content URI, which it could not
        // otherwise open.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        instance.startActivity(intent);
    }

    public static Object GetPushNotifications() {
        if (instance == null) {
            return null;
        }
        
        return instance.pushNotifications;
    }

    public static Object GetGooglePlusManager() {
        if (instance == null) {
            return null;
        }

        return instance.googlePlusManager;
    }

    public static Object GetFacebookManager() {
        if (instance == null) {
            return null;
        }

        return instance.facebookManager;
    }
	
	public static Object GetHttpDownloadManager() {
        if (instance == null) {
            return null;
        }

        return instance.httpDownloadManager;
    }

	public static Object GetBannerAdsManager() {
        if (instance == null) {
            return null;
        }

        return instance.bannerAdsManager;
    }

	public static Object GetAnalyticsManager() {
		if (instance == null) {
            return null;
        }

        return instance.analyticsManager;
	}

	/**
	 * Unlike the other getters, the result is a static field, but it is still hidden until an
	 * activity exists.
	 */
	public static Object GetAdSupport() {
		if (instance == null) {
            return null;
        }

        return adSupport;	 
	}

	public static Object GetNativeDialog() {
		if (instance == null) {
            return null;
        }

        return instance.nativeDialog;
	}

    public static void SetViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * Does nothing until adSupport has been assigned.
     */
    public static void StartAdNetworks() {
        if(adSupport != null)
        {
            adSupport.initialisePlacementArrays();
        }
    }

    /**
     * Only brings the home screen to the front; the activity is not finished and the process keeps
     * running.
     */
    public static void TerminateApp() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        instance.startActivity(home);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {

        // Debug logging is turned off before anything else, so later DebugLog.debug calls in this
        // class produce no output.
        DebugLog.disable();

		instance = this;

        // In this mode only instance is set; none of the native setup, boot checks or managers
        // below run.
        if (lifecycleDisabled == true) {
            super.onCreate(savedInstanceState);
            return;
        }

        // The JNI environment is obtained before super.onCreate, so native code is ready before
        // any base-class callbacks run.
        FTTJNI.getJNIEnv(this.getApplicationContext());
        FTTDeviceManager.GetCPUCores();

        super.onCreate(savedInstanceState);

        // instantiation of things
        httpDownloadManager = new FTTHttpDownloadManager();
        FTTJNI.setupCallbacks();

        FTTDeviceManager.initialise(this);
        // From API 29, audio capture by other apps is refused for this app's output.
        if (Build.VERSION.SDK_INT >= 29) {
            AudioManager audioManager = (AudioManager) getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);

            audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_NONE);
        }

        FTTJNI.setIsAmazon();
        FTTJNI.onCreate();
        FTTIAP.mainActivity = this;
        FTTIAP.context = getApplicationContext();
        FTTIAP.setStatus(FTTIAP.IapStatus.EAIAP_NONE);
        DebugLog.debug("FTTIAP", "OnCreate()");
        FTTMainActivity.isAmazon();

		Window window = this.getWindow();

        // From API 28, content is allowed to extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        // updateScreenSize applies the immersive flags first. The block below then overwrites
        // screenSize with the current frame alone, so a value from a previous activity instance
        // does not carry over.
        updateScreenSize();
		Rect r = new Rect();
		window.getDecorView().getWindowVisibleDisplayFrame(r);

        if (useMinDimension) {
            screenSize = Math.min(r.right - r.left, r.bottom);
            int screenSizeLong = Math.max(r.right - r.left, r.bottom);
        } else {
            screenSize = Math.max(r.right - r.left, r.bottom);
            int screenSizeShort = Math.min(r.right - r.left, r.bottom);
        }

		// Physical diagonal in inches. For example, 1080 px at 400 xdpi gives 2.7, and 2400 px at
		// 400 ydpi gives 6.0. The diagonal is sqrt(2.7² + 6.0²) ≈ 6.58.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double x = (double)dm.widthPixels / (double)dm.xdpi;
		double y = (double)dm.heightPixels / (double)dm.ydpi;
		double diagonal = Math.sqrt((x * x) + (y * y));
		FTTJNI.SetScreenSize((float)diagonal);

		
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);

        FTTBootManager.context = getApplicationContext();
        FTTGraphicsOptions.appContext = getApplicationContext();
        // These stay 0 when the options file is missing, unreadable or of another version.
        int vulkanFails = 0;
        int sRI = 0;
        int texQ = 0;

        // The file holds a version int followed by three ints, read in the order vulkanFails,
        // texQ, sRI. A short file throws EOFException partway through. Any values read before that
        // keep their clamped value, and the rest stay 0.
        try (DataInputStream in = new DataInputStream(FTTGraphicsOptions.appContext.openFileInput("GraphicsOptions.bin"))) {
            if (in != null) {
                int version = in.readInt();

                if (version == 0) {
                    // Each value is clamped into range. The first value is limited to 0..3, so a
                    // stored 7 becomes 3 and a stored -2 becomes 0.
                    vulkanFails = Math.min(in.readInt(), 3);
                    vulkanFails = Math.max(0, vulkanFails);

                    // texQ
                    texQ = Math.min(in.readInt(), 5);
                    texQ = Math.max(0, texQ);
                    // sRI
                    sRI = Math.min(in.readInt(), 4);
                    sRI = Math.max(0, sRI);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The three values become options 0, 1 and 2, each in slot 0, whatever happened while
        // reading.
        FTTGraphicsOptions.SetGraphicsOption(0, 0, vulkanFails);
        FTTGraphicsOptions.SetGraphicsOption(1, 0, texQ);
        FTTGraphicsOptions.SetGraphicsOption(2, 0, sRI);

        // Any failure from here turns on safeMode.
        boolean bootManagerOK = true;
        if (FTTDeviceManager.requireGlEs3 == true) {
            if (FTTDeviceManager.isGlEs3Supported() == false)
                bootManagerOK = false;
        }

        if (bootManagerOK == true) {
            StringBuffer bootAttemptsText = new StringBuffer("");
            int numBootAttempts = 0;

            // BootAttempts holds a decimal count as text, read one byte at a time. A missing file
            // leaves the count at 0. If the file holds "2", the count becomes 3. This block only
            // reads the file and never writes it.
            try (FileInputStream fIn = FTTBootManager.context.openFileInput("BootAttempts")) {
                if (fIn != null) {
                    int ch;
                    while ((ch = fIn.read()) != -1) {
                        bootAttemptsText.append((char) ch);
                    }

                    String data2 = new String(bootAttemptsText);
                    numBootAttempts = Integer.parseInt(data2);

                    numBootAttempts += 1;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Unparsable contents count as a first attempt.
                numBootAttempts = 1;
            }

            // Example: a file holding "2" gives a count of 3, which sets bootFailing but still
            // passes. A file holding "3" gives 4, which fails the check and turns on safeMode.
            FTTBootManager.SetBootNumber(numBootAttempts);
            FTTBootManager.bootFailing = (numBootAttempts >= 3);
            bootManagerOK = (numBootAttempts < 4);
        }

        if (bootManagerOK == false)
            safeMode = true;

        DebugLog.debug("FTTMainActivity", "onCreate()");
		
        FTTKCStorage.activity = this;
        FTTRootUtil.init(this);
        FTTSensorManager.init(this);
    }

	@Override
    public void onStart() {
        if (lifecycleDisabled == true) {
            super.onStart();
            return;
        }

        // As in onCreate, the JNI environment is fetched before the base-class callback.
        FTTJNI.getJNIEnv(this.getApplicationContext());

        super.onStart();

        // analyticsManager is dereferenced here, in onStop and in onPause without a null check. It
        // must therefore be assigned before the activity starts.
        if (analyticsManager.recorder != null)
            FTTJNI.SetSessionID();

        assetManager = getAssets();
        FTTJNI.getAssetManager(assetManager);
        // FTTFileManager.getStorageDirectory must return a directory here, because its path is
        // taken without a null check, unlike in OpenDocsFile.
        final String saveDir = FTTFileManager.getStorageDirectory(getApplication()).getAbsolutePath();
        FTTJNI.setSaveFilesDir(saveDir);
        DebugLog.debug("FTTMainActivity", "onStart()");
        FTTJNI.onStart();

		 // populate the Advertisement ID
        new AdvertisingIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        FTTNativeDialog.activity = this;
	}

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent's data URI, which may be null, to the Adjust SDK.
        Adjust.appWillOpenUrl(intent.getData());
    }

	/**
	 * Looks up the Google advertising ID in the background and stores the result in
	 * FTTDeviceManager.gaid on the main thread.
	 */
	private class AdvertisingIdTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Returned as-is when no info is available or the user has limited ad tracking, so
            // gaid then holds this text rather than an ID.
            String advertId = "did not find GAID... sorry";
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FTTMainActivity.instance);
                if (adInfo == null || adInfo.isLimitAdTrackingEnabled())
                    return advertId;
            } catch (final IOException e) {
                // Error connecting to Google Play services; try once more
                e.printStackTrace();

                // On an IOException the lookup is retried once. Any exception from the retry is
                // swallowed, leaving adInfo null.
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FTTMainActivity.instance);
                    if (adInfo == null || adInfo.isLimitAdTrackingEnabled())
                        return advertId;
                } catch (Exception ex) {
                }

            } catch (final GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch (final GooglePlayServicesRepairableException e) {
                // Encountered a recoverable error connecting to Google Play services
                e.printStackTrace();
            }

            // When one of the Play services exceptions leaves adInfo null, the result is null
            // rather than the placeholder text.
            return (adInfo != null ? adInfo.getId() : null);
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the main thread after doInBackground. gaid may end up holding an ID, the
            // placeholder text or null.
            FTTDeviceManager.gaid = result;

            FTTAnalyticsManager analyticsManager = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
        }
    }

    @Override
    public void onStop() {
        // The base class is called first, unlike onCreate and onStart, so the early return for
        // lifecycleDisabled still completes the platform stop.
        super.onStop();
        if (lifecycleDisabled == true) {
            return;
        }

		if (analyticsManager.recorder != null) {
        }

        // When not in safe mode, repeat and timed notifications are scheduled while the app is
        // stopped; onResume cancels the timed ones again. In safe mode the native side is only
        // told the app paused.
        if (safeMode == false) {
            FTTJNI.AddRepeatAndTimeNotifications();
            if (pushNotifications != null) {
                pushNotifications.SendAllTimedNotifications();
            }

            if (googlePlusManager != null) {
                googlePlusManager.clearSignInAttempted();
            }

        } else {
            FTTJNI.appPaused();
        }

        DebugLog.debug("FTTMainActivity", "onStop()");
    }

    public static int getViewportWidth() {
        return viewportWidth;
    }

    public static int getViewportHeight() {
        return viewportHeight;
    }

    @Override
    protected void onActivityResult(int i, int j, Intent data) {
        // Because of short-circuit evaluation, the IAP helper only sees the result while a
        // purchase is in progress. The result goes to the base class and to the Facebook and
        // sign-in managers unless all four checks pass: a helper exists, a purchase is in
        // progress, the helper handled the result and data is non-null.
        if (FTTIAP.helper == null || FTTIAP.status != FTTIAP.IapStatus.EAIAP_PURCHASING
                || !FTTIAP.helper.handleActivityResult(i, j, data) || data == null) {
            super.onActivityResult(i, j, data);
            if (facebookManager != null) {
                facebookManager.onActivityResult(i, j, data);
            }
            if (googlePlusManager != null) {
                googlePlusManager.onSignInResult(i, data);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (lifecycleDisabled == true) {
            return;
        }

        DebugLog.debug("FTTMainActivity", "onPause()");
		// Cleared before any other pause work, so resumed is already false while the analytics
		// submission and renderer pause run.
		resumed = false;
        analyticsManager.pollSubmit();
        // In safe mode no renderer, sensor or native pause is done here.
        if (safeMode == false) {
            // Exactly one renderer is paused, and the Swappy view takes precedence over the
            // Vulkan view.
            if ( swappyView != null )
            {
                swappyView.onPause();
            }
            else if (vulkanView != null) {
                vulkanView.onPause();
            }
            // The native side is told about the pause after the renderer view is paused.
            FTTJNI.appPaused();

            if (facebookManager != null) {
                facebookManager.activity = this;
            }

            FTTSensorManager.pause();        
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        DebugLog.debug("FTTMainActivity", "onRestart()");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (lifecycleDisabled == true) {
            return;
        }

        // Unlike in onPause, resumed is set even in safe mode.
        resumed = true;
        if (analyticsManager.recorder != null) {
        }

        if (safeMode == false) {
            if (swappyView != null) {
                swappyView.onResume();
            } else if (vulkanView != null) {
                vulkanView.onResume();
            }

            // The current activity is published again so the static getters reach this instance
            // after a resume.
            instance = this;

            if (pushNotifications != null) {
                // Clears the timed notifications that onStop scheduled, since the player is back
                // in the app.
                pushNotifications.CancelAllTimedNotifications(0);
            }

			if (facebookManager != null) {
                facebookManager.activity = this;
            }


            if (googlePlusManager != null) {
                // Sign-in is attempted on every non-safe-mode resume; onStop clears the attempted
                // flag when the app is stopped.
                googlePlusManager.startSignIn();
            }

            FTTSensorManager.resume();
            FTTMainActivity.isAmazon();
            // The native side hears of the resume last, after the renderer, notifications, sign-in
            // and sensors.
            FTTJNI.appResumed();
        }

        DebugLog.debug("FTTMainActivity", "onResume()");
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

	@Override
    public void onDestroy() {
        DebugLog.debug("FTTMainActivity", "onDestroy top");
        // Native code is told first, while the ad managers it may use still exist.
        FTTJNI.appDestroyed();

        if (fbAudienceManager != null)
            fbAudienceManager.release();

        if (bannerAdsManager != null) {
            bannerAdsManager.Destroy();
        }

        appRunning = false;

        DebugLog.debug("FTTMainActivity", "onDestroy calling super.onDestroy");
        super.onDestroy();
        DebugLog.debug("FTTMainActivity", "onDestroy calling killProcess");
        // The process is killed right after super.onDestroy. The static fields, such as instance,
        // safeMode and the managers, therefore never carry over to a new activity in the same
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_MASK removes the pointer index bits, so a secondary finger's down event such as
        // 0x0105 is matched as ACTION_POINTER_DOWN (5).
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {

        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_CANCEL: {
            // Primary down, up, move and cancel events report every active pointer with the same
            // action.
            for (int i = 0; i < event.getPointerCount(); i++)
                FTTJNI.AddTouch(event.getX(i), event.getY(i), action, event.getPointerId(i));
            return true;
        }

        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP: {
            // Only the pointer that changed is reported. For example, 0x0105 & 0xff00 = 0x0100,
            // and shifting right by 8 gives index 1.
            final int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(index);
            FTTJNI.AddTouch(event.getX(index), event.getY(index), action, pointerId);
            return true;
        }

        default:
            return false;
        }
    }

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (lifecycleDisabled == true) {
            return;
        }

        if (hasFocus) {
            FTTJNI.appBecomeActive();
            // The frame is measured again whenever focus returns, because the visible area may
            // have changed while another window covered the game.
            updateScreenSize();
        } else {
            FTTJNI.appResignActive();
        }
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The menu key is consumed here, so the base class never acts on it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Signifies that the key has already been handled.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DebugLog.debug("FTTMainActivity", "onConfigurationChanged (Configuration.ORIENTATION_LANDSCAPE)");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DebugLog.debug("FTTMainActivity", "onConfigurationChanged (Configuration.ORIENTATION_PORTRAIT)");
        }
	}

	@Override
	public void onBackPressed() {
        // The base class is not called, so Back does not finish the activity; native code decides
        // what Back does.
        FTTJNI.backButtonPressed();
    }

    /**
     * Decides between Vulkan and GL and returns true only when FTTJNI.initializeVulkanEarly
     * succeeded. On the GL path it also creates swappyView and adds it to layout.
     */
    public boolean initRenderer( FrameLayout layout, FrameLayout.LayoutParams params, boolean hasGLES3 )
    {
        boolean useVulkan = false;
        
        FTTGraphicsOptions.SetOptionAvailability(2, 0, true);
        FTTGraphicsOptions.SetOptionAvailability(2, 1, hasGLES3);

        boolean vulkanPossible = false;

        // Vulkan is considered only on API levels above M (that is, 24 and up) that report both a
        // Vulkan hardware level and a Vulkan hardware version.
        if (( Build.VERSION.SDK_INT > Build.VERSION_CODES.M ) 
                && ( getPackageManager().hasSystemFeature( PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL ) )
                && ( getPackageManager().hasSystemFeature( PackageManager.FEATURE_VULKAN_HARDWARE_VERSION ) )) {
            vulkanPossible = true;
        }

        if (vulkanPossible) {
            FTTGraphicsOptions.SetGraphicsOption(2, 1, 3);

            FTTGraphicsOptions.SetOptionAvailability(2, 3, true);
            FTTGraphicsOptions.SetOptionAvailability(2, 2, true);

            // While boot attempts are failing, Vulkan is skipped unless option (2, 0) is 3.
            if ((FTTGraphicsOptions.GetGraphicsOption(2, 0) != 3)
                    && (FTTBootManager.bootFailing))
            {
                DebugLog.debug("FTTMainActivity", "Skipping Vulkan initialization because of FTTBootManager fails");
            } 
            else
            {
                // Early Vulkan start is attempted only when option (2, 0) is 0 or 3; any other
                // value falls through to GL.
                if ((FTTGraphicsOptions.GetGraphicsOption(2, 0) == 0)
                    || (FTTGraphicsOptions.GetGraphicsOption(2, 0) == 3)) 
                {
                    if (FTTJNI.initializeVulkanEarly()) 
                    {
                        DebugLog.debug("FTTMainActivity", "FTTJNI.initializeVulkanEarly succeeded, committed to using Vulkan");
                        useVulkan = true;
                    } 
                    else 
                    {
                        DebugLog.debug("FTTMainActivity", "Falling back to GLES because FTTJNI.initializeVulkanEarly failed");
                    }
                }
                else 
                {
                    DebugLog.debug("FTTMainActivity", "Skipping Vulkan initialization because of graphics option override");
                }
            }
        } 
        else 
        {
            FTTGraphicsOptions.SetOptionAvailability(2, 3, false);
            DebugLog.debug("FTTMainActivity", "Skipping Vulkan initialization because of Build.VERSION or hasSystemFeature");
        }

        // On the Vulkan path nothing is added to layout and swappyView stays null, so onPause and
        // onResume fall through to vulkanView.
        if (useVulkan == false)
        {
            FTTJNI.SwappyGLInit(this);

            swappyView = new GameInputView2(getApplicationContext());
            swappyView.setLayoutParams(params);
            swappyView.setPreserveEGLContextOnPause(true);
            swappyView.setEGLContextFactory(new FTTContextFactory());
            swappyView.setEGLConfigChooser(new EglConfigChooser());
            swappyView.setRenderer(surfaceCallbacks);
            // Index 0 puts the view first among layout's children, so it is drawn beneath any
            // others.
            layout.addView(swappyView, 0);
        }
        return useVulkan;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Always returns false, whatever useMinDimension holds.
     */
    public static boolean GetIsUsingMinDimension() {
        return false;
    }
}
