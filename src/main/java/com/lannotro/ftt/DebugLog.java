package com.lannotro.ftt;

import android.util.Log;

/**
 * enabled starts false and this class only ever sets it to false, so every method here returns 0
 * without writing to the log.
 */
public class DebugLog {
    private static boolean enabled;

    public static void disable() {
        enabled = false;
    }

    /**
     * When enabled, returns whatever android.util.Log returns.
     */
    public static int error(String s, String s1)
    {
        if (enabled)
        {
            return Log.e(s, s1);
        }
        else {
            return 0;
        }
    }

    public static int info(String s, String s1)
    {
        if (enabled)
        {
            return Log.i(s, s1);
        }
        else {
            return 0;
        }
    }

    public static int warn(String s, String s1)
    {
        if (enabled)
        {
            return Log.w(s, s1);
        }
        else {
            return 0;
        }
    }

    public static int debug(String s, String s1)
    {
        if (enabled)
        {
            return Log.d(s, s1);
        }
        else {
            return 0;
        }
    }

    public static int errorWithThrowable(String s, String s1, Throwable throwable)
    {
        if (enabled)
        {
            return Log.e(s, s1, throwable);
        }
        else {
            return 0;
        }
    }
}
