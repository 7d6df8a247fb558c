/*
 * Works out the root status once in init and caches it. DeviceRooted returns false until init has
 * run, and nothing is checked again after that.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.os.Build;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, or an su binary or
 * superuser app where a rooted Android device keeps them.
 */
public class FTTRootUtil {
	private static final String[] ROOT_PATHS = {
		"/system/app/Superuser.apk",
		"/system/bin/su",
		"/system/xbin/su",
		"/system/sd/xbin/su",
		"/data/local/bin/su",
		"/data/local/xbin/su",
	};

	private static boolean rooted = false;

	public static void init(Activity activity) {
		// A null TAGS counts as not signed with test keys, but the file checks below can still set
		// the flag.
		rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
		for (String path : ROOT_PATHS) {
			// The OR keeps any earlier hit, so a single existing path is enough to mark the device
			// rooted.
			rooted |= new File(path).exists();
		}
	}

	public static boolean DeviceRooted() {
		return rooted;
	}
}
