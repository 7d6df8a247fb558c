package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for AdColony's SDK entry point. A request for a zone that the app was configured with
 * is filled; any other zone is not. Callbacks arrive on the main thread.
 */
public class a_2 {
    static final Handler main = new Handler(Looper.getMainLooper());
    private static final Set<String> zones = new HashSet<String>();
    private static n rewardListener;

    /** Configure the app with its zones. */
    public static boolean a(Activity activity, String appId, String... zoneIds) {
        // The activity and app id are ignored; only the zone list is kept, replaced on each call.
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    /** Set reward listener. */
    public static boolean a(n listener) {
        rewardListener = listener;
        return true;
    }

    /** Request an interstitial for a zone. */
    public static boolean a(final String zoneId, final l listener) {
        main.post(new Runnable() {
            public void run() {
                if (zones.contains(zoneId)) {
                    listener.f(new k(zoneId, listener));
                } else {
                    listener.a(new p(zoneId));
                }
            }
        });
        return true;
    }

    static void reward() {
        if (rewardListener != null) {
            // Every shown ad rewards here, whatever its zone; AdColony rewards only in zones set
            // up for rewarded views.
            rewardListener.a(new m());
        }
    }
}
