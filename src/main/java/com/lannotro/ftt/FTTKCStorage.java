/*
 * Saves and loads string settings in a private SharedPreferences file named by settingName.
 * activity must be set before either call, and SetSettingName switches later calls to another
 * file.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.SharedPreferences;

public class FTTKCStorage {
	 static Activity activity;
	 
	 private static String settingName = "MySettings";
	 	 
	 public static String LoadSetting(String key) {
		 SharedPreferences settings = activity.getSharedPreferences(settingName, Activity.MODE_PRIVATE);
		 return settings.getString(key, "");
	 }
	 
	 
	 public static void SetSettingName(String name) {
		 settingName = name;
	 }
	 
	 public static void SaveSetting(String key, String value) {
		 SharedPreferences settings = activity.getSharedPreferences(settingName, Activity.MODE_PRIVATE);
		 SharedPreferences.Editor editor = settings.edit();
		 editor.putString(key, value);
		 // commit writes synchronously before returning.
		 editor.commit();	  
	 }
}
