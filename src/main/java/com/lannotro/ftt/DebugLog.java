/*
 * Logging wrapper that forwards to android.util.Log only while the static enabled flag is true.
 * Otherwise each method writes nothing and returns 0 instead of Log's return value.
 */
package com.lannotro.ftt;

import android.util.Log;

public class DebugLog {
    /**
     * A static boolean, so it starts false by Java default, and disable() sets it false again.
     */
    private static boolean enabled;

    public static void disable() {
        enabled = false;
    }

    public static int error(String tag, String message)
    {
        if (enabled)
        {
            return Log.e(tag, message);
        }
        else {
            return 0;
        }
    }

    public static int info(String tag, String message)
    {
        if (enabled)
        {
            return Log.i(tag, message);
        }
        else {
            return 0;
        }
    }

    public static int warn(String tag, String message)
    {
        if (enabled)
        {
            return Log.w(tag, message);
        }
        else {
            return 0;
        }
    }

    public static int debug(String tag, String message)
    {
        if (enabled)
        {
            return Log.d(tag, message);
        }
        else {
            return 0;
        }
    }

    /**
     * Same gate as the other methods, but it passes the throwable to Log.e so the stack trace is
     * logged with the message.
     */
    public static int errorWithThrowable(String tag, String message, Throwable throwable)
    {
        if (enabled)
        {
            return Log.e(tag, message, throwable);
        }
        else {
            return 0;
        }
    }
}
