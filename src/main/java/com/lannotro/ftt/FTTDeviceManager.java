/*
 * Static access point that asks an Android activity for device, OS, network, display, locale and
 * clock facts and returns them as plain ints, floats and strings. initialise must run first: it
 * stores the activity and captures the battery snapshot and device id into shared static fields,
 * and many methods use activity without a null check. RunsAndroidGo caches its result in a static
 * field. Window and toast work is posted to the activity's UI thread, and the remaining queries
 * compute a fresh answer from system services on each call.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public abstract class FTTDeviceManager
{	
	/**
	 * Set by initialise. Methods that touch windows or views post that work to this activity's UI
	 * thread.
	 */
	public static Activity activity     = null;
	/**
	 * Sticky battery broadcast captured once in initialise. GetDeviceBatteryLevel reads this
	 * snapshot, so its value is the level at that moment.
	 */
	public static Intent   batteryIntent= null;
	/**
	 * Chosen in initialise from ANDROID_ID or the telephony device id, and may be null.
	 */
	public static String   deviceId     = null;
	public static String   gaid         = null;

	public static boolean requireGlEs3;
	/**
	 * Tri-state cache for RunsAndroidGo: -1 means not yet probed, 0 means no and 1 means yes.
	 */
	public static int     androidGoState = -1;

	/**
	 * Current controller state, returned unchanged by the three getters below.
	 */
	static int controllerButtons;
	static float controllerAxisX;
	static float controllerAxisY;
	
	// MEMORY
	public static int GetAvailableMemory()
    {
        // Measures free space on the external storage volume: available blocks times block size,
        // divided by 1048576 bytes per MB. For example, 2,000,000 blocks of 4096 bytes is
        // 8,192,000,000 bytes, or 7812 MB after integer division.
        File path   = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize   = stat.getBlockSizeLong();
        long availBlocks = stat.getAvailableBlocksLong();
        long freeMem     = (availBlocks * blockSize)/1048576;

        DebugLog.debug("MEM", "Free Memory: " + freeMem + "MB");
        return (int)freeMem;
    }

	// CPU
	public static int GetCPUCores()
    {  
		// This default of 1 is returned when the directory cannot be listed.
		int numCores = 1;
        try
        {
            class CpuDirFilter implements FileFilter
            {
                public boolean accept(File pathname)
                {
                    // Matches names such as cpu0 or cpu12 but not siblings such as cpufreq or
                    // cpuidle, so each match is one core directory.
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }      
            }
          
            File dir = new File("/sys/devices/system/cpu/");
            File[] cpus = dir.listFiles(new CpuDirFilter());	         
            // listFiles returns null for an unreadable directory. The resulting
            // NullPointerException falls into the empty catch, and the default of 1 stands.
            numCores = cpus.length;
	    }
	    catch(Exception e)
	    {
	    	
	    }

        return numCores;
    }
	
	// CONTROLLERS
	public static int GetControllerButtons()
    {
		return controllerButtons;
    }
	
	public static float GetControllerAxisX()
    {
		return controllerAxisX;
    }
	
	public static float GetControllerAxisY()
    {
		return controllerAxisY;
    }

	// OS
	public static boolean RunsAndroidGo() {
		// Probes at most once while activity is set. If activity is still null, the state stays -1
		// and false is returned, so a later call tries again.
		if (androidGoState == -1 && activity != null) {
			boolean hasLiteGmail = isPreinstalledApp(activity,"com.google.android.gm.lite");
			boolean hasLiteYoutube = isPreinstalledApp(activity,"com.google.android.apps.youtube.mango");
			boolean hasLiteSearch = isPreinstalledApp(activity,"com.google.android.apps.searchlite");
			boolean hasAssistant = isPreinstalledApp( activity,"com.google.android.apps.assistant");
			// Go is assumed when either of the last two packages is preinstalled, or when both of
			// the first two are.
			if((hasLiteSearch || hasAssistant) || (hasLiteGmail && hasLiteYoutube)){
				androidGoState = 1;
			}
			else {
				androidGoState = 0;
			}
		}
		return androidGoState > 0;
	}
	
	public static String GetGAID()
    {
		return gaid;
    }

	public static void SetSustainedPerformanceMode(boolean enable) 
	{
		// Does nothing below API 24 or when the device lacks support. activity must already be
		// set, or this line throws.
		if (Build.VERSION.SDK_INT >= 24 && ((PowerManager)activity.getApplicationContext().getSystemService(Context.POWER_SERVICE)).isSustainedPerformanceModeSupported()) {
			if (enable) {
				// The window change is posted to the UI thread and applies asynchronously, after
				// this method returns.
				activity.runOnUiThread(new Runnable() {  
			        public void run() {  
			      	  activity.getWindow().setSustainedPerformanceMode(true);
			        }});
			}
			else {
				activity.runOnUiThread(new Runnable() {  
			        public void run() {  
			      	  activity.getWindow().setSustainedPerformanceMode(false);
			        }});
			}
		}
	}

	public static boolean IsAppInstalled(String packageName)
    {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
        	// A missing package throws NameNotFoundException instead of returning null, and the
        	// catch maps that to false.
        	PackageInfo info = pm.getPackageInfo(packageName, 0);
        	app_installed = (info != null);
        } catch (PackageManager.NameNotFoundException e) {
        	app_installed = false;
        }
        return app_installed;
    }
	
	public static boolean IsStoreVersion()
	{
		 boolean result = false;
		 try
		 {
			 String packageName = activity.getPackageName();
		     // Compares the recorded installer package with one fixed package name. A null or
		     // empty installer, or any Throwable, leaves the result false.
		     String installer = activity.getPackageManager().getInstallerPackageName(packageName);
		     if(!TextUtils.isEmpty( installer ) && installer.equals("com.android.vending"))
		     {
		         result = true;
		     }
		 }catch(Throwable t){
		  }
		 return result;
	}
	
	// GENERAL
	public static void initialise(Activity activity)
	{		
	    FTTDeviceManager.activity = activity;
	    IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	    // Registering a null receiver for this sticky action returns the last battery broadcast
	    // without subscribing, so batteryIntent is a one-time snapshot.
	    batteryIntent = activity.getApplicationContext().registerReceiver(null, ifilter);
	    
	    // device ID
	    String androidId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    // When ANDROID_ID equals this fixed value, the telephony device id replaces it. Otherwise
	    // ANDROID_ID is kept as is.
	    if("9774d56d682e549c".equals(androidId))
	    {
	    	TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE); 
	    	// A null result here leaves deviceId null, because both branches below simply copy
	    	// tmDevice.
	    	final String tmDevice = tm.getDeviceId();
	    	if (tmDevice == null) 
	    	{
	    		deviceId = null;
	    	}
	    	else 
	    	{
	    		deviceId = tmDevice;
	    	}
	    }
	    else
	    {
	    	deviceId = androidId;
	    }
	 }
	
	public static boolean isGlEs3Supported() {
		final ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// The reported version string is parsed as a double, so "3.2" gives 3.2 and true, while
		// "2.0" gives false.
		double glVersion = Double.parseDouble(configurationInfo.getGlEsVersion());
		return !(glVersion < 3.0);
	}

	public static boolean isMusicActive()
	{
		AudioManager audioManager = (AudioManager)activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isMusicActive(); 
	}
	
	// DEVICE
	public static float GetDeviceBatteryLevel()
    {
		// level is divided by scale as a float, so 45 of 100 gives 0.45. Both extras default to -1
		// when absent, which yields 1.0 if both are missing.
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        return level / (float)scale;
    }
	
	public static int GetDeviceDiagonalSizeMM()
	{
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		int widthPixels   = dm.widthPixels;
		int heightPixels  = dm.heightPixels;
		float xDpi	      = dm.xdpi;
		float yDpi        = dm.ydpi;
		int densityDpi    = dm.densityDpi;
		
        // fall back to densityDpi when xdpi / ydpi disagree strongly with it
		float avgDpi      = (xDpi + yDpi) *0.5f;
		float densityDpiF = densityDpi;
		if(avgDpi > densityDpiF * 1.5f || avgDpi * 1.5f < densityDpiF)
		{
			DebugLog.debug("FTT", "Big mismatch in DPI values (xDpi="+xDpi+"yDpi="+yDpi+"densityDpi="+densityDpi+") Trusting densityDpi");
			
			xDpi = yDpi = densityDpi;
		}

		// Pixels / dpi gives inches, and * 25.4 converts to millimetres. For example, 1080 px at
		// 420 dpi is 2.571 in, or 65.3 mm.
		float widthMm = ((float)widthPixels  / xDpi)*25.4f;
		float heightMm= ((float)heightPixels / yDpi)*25.4f;

		// Pythagoras on the two sides, truncated to whole millimetres. 65.3 mm wide and 2340 px /
		// 420 dpi = 141.5 mm tall give about 155.8, which is returned as 155.
		return (int)(float)(Math.sqrt(heightMm*heightMm + widthMm*widthMm));
	}
	
	public static String GetDeviceID() 
    {
        return deviceId;
    }
	
	public static String GetDeviceName() 
	{
	    // The three device strings differ only in the build fields they join: BRAND and MODEL
	    // here, MANUFACTURER and MODEL next, then MANUFACTURER, MODEL and the release version.
	    return android.os.Build.BRAND + " " + android.os.Build.MODEL;
	}
    
    public static String GetDeviceType() 
    {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }
	
	public static String GetDeviceTypeAndOS() 
	{
	    return android.os.Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
	}
	
	public static long GetElapsedRealtime()
	{
		// Milliseconds since boot, including deep sleep, truncated to whole seconds.
		return SystemClock.elapsedRealtime()/1000;
	}
	
	public static int GetGMTDay()
    {
		// Each GMT getter builds its own formatter pinned to GMT and reads the clock separately.
		// Values from two calls can therefore straddle a boundary, such as the minute rolling over
		// between GetGMTHours and GetGMTMinutes.
		SimpleDateFormat formatDay = new SimpleDateFormat("dd");
    	formatDay.setTimeZone(TimeZone.getTimeZone("GMT"));
		return Integer.parseInt(formatDay.format(new Date()));
    }
	
	public static int GetGMTHours()
    {
		SimpleDateFormat formatHours = new SimpleDateFormat("HH");
    	formatHours.setTimeZone(TimeZone.getTimeZone("GMT"));
		return Integer.parseInt(formatHours.format(new Date()));
    }
	
	public static int GetGMTMinutes()
    {
		SimpleDateFormat formatMinutes = new SimpleDateFormat("mm");
    	formatMinutes.setTimeZone(TimeZone.getTimeZone("GMT"));
		return Integer.parseInt(formatMinutes.format(new Date()));
    }
	
	public static int GetGMTMonth()
    {
		SimpleDateFormat formatMonth = new SimpleDateFormat("MM");
    	formatMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Subtracting 1 makes the month zero-based: January is 0 and December is 11.
		return Integer.parseInt(formatMonth.format(new Date()))-1;
    }
	
	public static int GetGMTSeconds()
    {
		SimpleDateFormat formatSeconds = new SimpleDateFormat("ss");
    	formatSeconds.setTimeZone(TimeZone.getTimeZone("GMT"));
		return Integer.parseInt(formatSeconds.format(new Date()));
    }
	
	public static int GetGMTYear()
    {
		SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
    	formatYear.setTimeZone(TimeZone.getTimeZone("GMT"));
		return Integer.parseInt(formatYear.format(new Date()));
    }

	public static String GetMake()
    {
		return Build.MANUFACTURER;
    }
	
	public static String GetModel()
    {
		return Build.MODEL;
    }
	
	public static String GetOS()
    {
		return Build.VERSION.RELEASE;
    }

    public static boolean GetPowerSaveMode() {
		PowerManager pm = (PowerManager) activity.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		return pm.isPowerSaveMode();
	}

    public static int[] GetSafeAreaInsets()
	{
		// Order is left, top, right, bottom, in pixels. All four stay 0 below API 28, or when the
		// window, views or root insets are not yet available, such as before the view is attached.
		int[] safeAreaInsets = new int[4];

		if(activity != null && android.os.Build.VERSION.SDK_INT >= 28)
		{
			Window window = activity.getWindow();
			if(window != null)
			{
				View decorView = window.getDecorView();
				if(decorView != null)
				{
					View rootView = decorView.getRootView();
					if(rootView != null && android.os.Build.VERSION.SDK_INT >= 23)
					{
						WindowInsets rootWindowInsets = rootView.getRootWindowInsets();
						if(rootWindowInsets != null && android.os.Build.VERSION.SDK_INT >= 28)
						{
							DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();

							// A display cutout's safe insets take precedence. Without a cutout,
							// the stable insets are used instead.
							if(displayCutout != null)
							{
								safeAreaInsets[0] = displayCutout.getSafeInsetLeft();
								safeAreaInsets[1] = displayCutout.getSafeInsetTop();
								safeAreaInsets[2] = displayCutout.getSafeInsetRight();
								safeAreaInsets[3] = displayCutout.getSafeInsetBottom();
							}
							else
							{
								safeAreaInsets[0] = rootWindowInsets.getStableInsetLeft();
								safeAreaInsets[1] = rootWindowInsets.getStableInsetTop();
								safeAreaInsets[2] = rootWindowInsets.getStableInsetRight();
								safeAreaInsets[3] = rootWindowInsets.getStableInsetBottom();
							}
						}
					}
				}
			}
		}

		return safeAreaInsets;
	}
    
    public static String GetCountryCode()
    {
        return getLocale().getCountry();
    }

	/**
	 * Returns the same locale country as GetCountryCode, and queries nothing else.
	 */
	public static String GetCountryCodeFromStore()
	{
		return GetCountryCode();
	}

    public static String GetCurrencyCode()
    {
        String code = null;
        // Reads the configuration's single locale field directly instead of going through
        // getLocale.
        Locale locale = activity.getApplicationContext().getResources().getConfiguration().locale;
        try
        {
            // Currency.getInstance throws for a locale that has no country, such as a bare
            // language. The catch then leaves the result null.
            Currency currency = Currency.getInstance(locale);
            code = currency.getCurrencyCode();
        }
        catch(Exception e)
        {
            DebugLog.debug("FTT", "FTT CUR no Currency Instance"+locale.toString());
        }
        return code;
    }

	public static int GetInternetConnectivity()
	{
		ConnectivityManager connManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
  
		NetworkInfo info = connManager.getActiveNetworkInfo();

		// Returns 0 when no network is active, or when it is neither connected nor connecting.
		// Returns 1 for Wi-Fi or Ethernet and 2 for any other type.
		boolean isConnected = info != null && info.isConnectedOrConnecting();
		if(!isConnected)
		{
		    return 0;
		}
		else
		{
			boolean isWiFi = info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET;
			if(isWiFi)
		    {
		        return 1;
		    }
		    else
		    {
		        return 2;
		    }
		}
	}

	public static int GetInternetConnectivityType()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

		// Unlike GetInternetConnectivity, Ethernet gets its own code here: 0 for none, 1 for
		// Wi-Fi, 2 for Ethernet, then one code per mobile subtype.
		if(!isConnected)
		{
			return 0;
		}

		if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return 1;
		}
		else if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET)
		{
			return 2;
		}

		// Each listed radio subtype maps to a fixed code. Any subtype not listed, including
		// unknown, returns 3.
		int netType = activeNetworkInfo.getSubtype();
		switch(netType)
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return 4;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return 5;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return 6;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return 15;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return 10;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return 11;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return 9;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return 7;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return 8;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return 16;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return 18;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return 12;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return 14;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return 13;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return 17;
			case TelephonyManager.NETWORK_TYPE_GSM:
				return 19;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return 21;
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return 20;
			case 20: // NETWORK_TYPE_NR
				return 22;
			default:
				return 3;
		}
	}

	public static String GetLanguage()
    {
        return getLocale().getLanguage();
    }
	
	public static int GetLocalDay()
    {
		// The local getters use the device's default time zone and, like the GMT getters, each
		// reads the clock on its own.
		return Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
    }
	
	public static int GetLocalHours()
    {
		return Integer.parseInt((new SimpleDateFormat("HH").format(new Date())));
    }
	
	public static int GetLocalMinutes()
    {
		return Integer.parseInt((new SimpleDateFormat("mm").format(new Date())));
    }
	
	public static int GetLocalMonth()
    {
		// Zero-based month, matching GetGMTMonth.
		return Integer.parseInt(new SimpleDateFormat("MM").format(new Date()))-1;
    }
	
	public static int GetLocalSeconds()
    {
		return Integer.parseInt((new SimpleDateFormat("ss").format(new Date())));
    }
	
	public static int GetLocalYear()
    {
		return Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));
    }
	
	public static String GetDefaultLanguageISO3()
    {
        // Returns the full locale string, with language and country joined by an underscore, such
        // as en_US.
        return getLocale().toString();
    }
	
	public static void showToast(final String message, final int duration) 
	{
	    // runOnUiThread only calls run on the Thread object, which forwards to the wrapped
	    // Runnable, so no new thread starts. activity must be non-null here, even though the inner
	    // check tests it again.
	    activity.runOnUiThread(new Thread(new Runnable() 
	    {
	        public void run() 
	        {
	        	// Checked on the UI thread when the task runs, so a toast requested while the
	        	// activity lacks focus or is finishing is dropped silently.
	        	if (activity != null && activity.hasWindowFocus() && !activity.isFinishing())
	        	{
	        		Toast.makeText(activity, message, duration).show();
	        	}
	        }
	    }));
	}
	
	// HELPERS
	private static Locale getLocale()
	{
		Locale locale;
		// From API 24 the first entry of the locale list is the primary locale. Older versions
		// expose only the single locale field.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
		{
			locale = activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
		}
		else
		{
			locale = activity.getApplicationContext().getResources().getConfiguration().locale;
		}
		return locale;
	}

	private static boolean isPreinstalledApp(Context context, String packageName) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			// A package counts as preinstalled when the system flag or the updated-system flag is
			// set, so a preinstalled app that was later updated still matches.
			return pi != null && (pi.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
