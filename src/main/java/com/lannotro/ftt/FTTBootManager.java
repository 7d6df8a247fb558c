/*
 * Keeps a boot count in a private file, replacing the whole file on every call. The static context
 * must be assigned before SetBootNumber runs, because the call opens the file through it.
 */
package com.lannotro.ftt;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Counts starts that did not finish. The count is kept in the private file BootAttempts as
 * decimal text, which FTTMainActivity reads back at the next start.
 */
public class FTTBootManager {
	public static Context context;
	/**
	 * Set when recent starts failed, so start-up avoids the riskier renderer.
	 */
	public static boolean bootFailing = false;

	public static void SetBootNumber(int bootNumber) {
		try {
			FileOutputStream out = context.openFileOutput("BootAttempts", Context.MODE_PRIVATE);
			// The count is written as decimal digits only, with no newline, so 3 is stored as the
			// single character 3.
			out.write(Integer.toString(bootNumber).getBytes());
			out.close();
		} catch (IOException e) {
			// A failed write is only logged, and the caller is not told.
			DebugLog.errorWithThrowable("FTTBootManager", "Could not store the boot count", e);
		}
	}
}
