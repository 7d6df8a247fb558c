package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK entry point. */
public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
