/*
 * Keeps graphics settings in static maps, each keyed by an option number packed together with a
 * slot number, and saves the chosen values to a file. Slot 0 of options 0, 1 and 2 holds the
 * resolution, multisampling and frequency that ApplySettings stores. For options 1 and 2, slot 1
 * gives the value used when slot 0 or the request is 0. ApplySettings decides whether a reboot is
 * needed before it overwrites slot 0, then writes the new values to a private file. If
 * multisampling or frequency actually changed, it schedules the launch activity and exits the
 * process. appContext must be set before ApplySettings or clearSavedOptions is called.
 */
package com.lannotro.ftt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class FTTGraphicsOptions 
{
	/**
	 * Keys are inOption | (inSlot << 16), so the option sits in the low 16 bits and the slot above
	 * them; option 2, slot 1 becomes 2 | 65536 = 65538.
	 */
	static HashMap<Integer, Integer>		graphicsOptions		= new HashMap<Integer, Integer>();
	/**
	 * Uses the same key packing as graphicsOptions; VerifySetup expects 3, 5 and 4 slots here for
	 * options 0, 1 and 2.
	 */
	static HashMap<Integer, Boolean>		optionAvailability	= new HashMap<Integer, Boolean>();
	static Context appContext;
	
	public static void ApplySettings(int inResolution, int inMultiSampling, int inFrequency)
    {
		// Must run before the SetGraphicsOption calls below, because it compares the requested
		// values with those still stored in slot 0.
		boolean needReboot=SettingsNeedReboot(inResolution, inMultiSampling, inFrequency);

		// The file is rewritten only when at least one value differs from slot 0; a resolution
		// change is saved but never causes a reboot.
		if (inResolution!=GetGraphicsOption(0,0)||inMultiSampling!=GetGraphicsOption(1,0)||inFrequency!=GetGraphicsOption(2,0))
		{
	    	SetGraphicsOption(0,0,inResolution);
	    	SetGraphicsOption(1,0,inMultiSampling);
	    	SetGraphicsOption(2,0,inFrequency);
	
	    	// Retrieve the current desired settings
	    	int resolution = GetGraphicsOption(0, 0);
	    	int multiSampling = GetGraphicsOption(1, 0);
	    	int frequency = GetGraphicsOption(2, 0);
	    	
			try (FileOutputStream fos = appContext.openFileOutput("GraphicsOptions.bin", Context.MODE_PRIVATE))
			{
				if(fos != null)
				{
					DataOutputStream dos = new DataOutputStream(fos);
					// The record is a leading int 0 followed by resolution, multisampling and
					// frequency, each written by DataOutputStream as a 4-byte big-endian int.
					dos.writeInt(0);
					dos.writeInt(resolution);			
					dos.writeInt(multiSampling);			
					dos.writeInt(frequency);				
					dos.close();
				}
			}
			catch (Exception e) 
			{			
				// Any failure to open or write the file, including a null appContext, is only
				// printed; the in-memory values were already updated above.
				e.printStackTrace();
			}
		}
        
        if (needReboot)
        {
        	DebugLog.debug("FTTGraphicsOptions", "RebootGame()");
            try
            {
                // Nothing to do if the context is null.
                if (appContext != null)
                {
                    // Get the package manager (if this fails. we can't restart)
                    PackageManager pm = appContext.getPackageManager();
                    if (pm != null)
                    {
                        // Get the launch activity, schedule it to start again and exit
                        Intent mStartActivity = pm.getLaunchIntentForPackage(appContext.getPackageName());
                        if (mStartActivity != null)
                        {
                            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same
                            // request code, so repeated calls leave only one scheduled launch.
                            PendingIntent mPendingIntent = PendingIntent.getActivity(appContext, 123456, mStartActivity,
                                    PendingIntent.FLAG_CANCEL_CURRENT);
                            AlarmManager mgr = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
                            // The alarm fires 300 ms from now with the launch intent, and
                            // System.exit(0) then ends this process so the activity starts again
                            // in a new one.
                            mgr.set(AlarmManager.RTC, System.currentTimeMillis()+300, mPendingIntent);
                            System.exit(0);
                        }
                        else
                        {
                        	DebugLog.debug("FTTGraphicsOptions", "Was not able to restart application, mStartActivity null");
                        }
                    }
                    else
                    {
                    	DebugLog.debug("FTTGraphicsOptions", "Was not able to restart application, PM null");
                    }
                }
                else
                {
                	DebugLog.debug("FTTGraphicsOptions", "Was not able to restart application, Context null");
                }
            } 
            catch (Exception ex)
            {
            	DebugLog.debug("FTTGraphicsOptions", "Was not able to restart application. Exception");
            }
        }
    }

	public static void clearSavedOptions()
	{
		// With slot 0 zeroed, SettingsNeedReboot falls back to the slot 1 values for multisampling
		// and frequency.
		appContext.deleteFile("GraphicsOptions.bin");
		SetGraphicsOption(0,0, 0);
		SetGraphicsOption(1,0, 0);
		SetGraphicsOption(2,0, 0);
	}
	
	public static int GetGraphicsOption(int inOption, int inSlot)
	{
		// A missing key reads as 0, the same value that SettingsNeedReboot treats as unset.
		Integer val = graphicsOptions.get(inOption | (inSlot<<16));
		if (val == null)
		{
			return 0;
		}
		else
		{
			return val;
		}
	}
	
	public static boolean GetOptionAvailability(int inOption, int inSlot)
	{
		// The stored Boolean is unboxed, so the entry must already exist; VerifySetup checks for
		// the expected entries.
		return optionAvailability.get(inOption | (inSlot << 16));
	}
	
	static public void SetGraphicsOption(int inOption, int inSlot, int val)
	{
		graphicsOptions.put(inOption | (inSlot << 16), val);
	}
	
	static public void SetOptionAvailability(int inOption, int inSlot, boolean val)
	{
		optionAvailability.put(inOption | (inSlot<<16), val);
	}
	
	public static boolean SettingsNeedReboot(int inResolution, int inMultiSampling, int inFrequency)
    {
        int currentMultiSampling = GetGraphicsOption(1, 0);
        int currentFrequency = GetGraphicsOption(2, 0);

        // A requested or current value of 0 is replaced by slot 1 of the same option. For example,
        // current multisampling 0 with slot 1 = 4 and a request of 4 compares 4 with 4, so no
        // reboot is needed; a request of 2 would need one.
        int newMultiSampling = inMultiSampling != 0 ? inMultiSampling : GetGraphicsOption(1, 1);
        int newFrequency = inFrequency != 0 ? inFrequency : GetGraphicsOption(2, 1);

        currentMultiSampling = currentMultiSampling != 0 ? currentMultiSampling : GetGraphicsOption(1, 1);
        currentFrequency = currentFrequency != 0 ? currentFrequency : GetGraphicsOption(2, 1);

        return ((newMultiSampling != currentMultiSampling) ||
            (newFrequency != currentFrequency));
    }
	
	public static boolean VerifySetup()
	{
		// Each of options 0 to 2 needs both a slot 0 and a slot 1 value present, even if the value
		// is 0.
		for (int i = 0; i < 3; ++i)
		{
			for (int j = 0; j < 2; ++j)
			{
				Integer val = graphicsOptions.get(i | (j << 16));
				if (val == null)
					return false;
			}
		}
		// Availability entries must exist for slots 0–2 of option 0, 0–4 of option 1 and 0–3 of
		// option 2; any gap returns false.
		int validCount[]={3,5,4};
	
		for (int i = 0; i < 3; ++i)
		{
			for (int j = 0; j < validCount[i]; ++j)
			{
				Object val = optionAvailability.get(i | (j << 16));
				if (val == null)
					return false;
			}
		}
		
		return true;
    }
}
