package com.adjust.sdk;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Adjust SDK. It keeps what the app tells it: the configuration, partner
 * parameters, whether it is enabled, opened deep links and tracked events. The
 * attribution that Adjust's server would send is handed in by attributionChanged.
 */
public class Adjust {
    private static AdjustConfig config;
    private static final Map<String, String> partnerParameters = new LinkedHashMap<String, String>();
    private static final List<String> trackedEvents = new ArrayList<String>();
    private static final List<Uri> openedUrls = new ArrayList<Uri>();
    private static boolean enabled = true;
    private static boolean resumed;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        // Only kept for its attribution listener; no session starts here.
        config = adjustConfig;
    }

    public static synchronized void addSessionPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public static synchronized void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static synchronized void appWillOpenUrl(Uri url) {
        if (url != null) {
            openedUrls.add(url);
        }
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        // Recorded even after setEnabled(false), whereas Adjust drops activity while it is
        // disabled.
        trackedEvents.add(event.toString());
    }

    public static synchronized void onResume() {
        // Only flips the flag; no session tracking follows from resuming.
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    /** Part of the stand-in: Adjust's server reports a new attribution to the app. */
    public static void attributionChanged(AdjustAttribution attribution) {
        OnAttributionChangedListener listener;
        synchronized (Adjust.class) {
            listener = config == null ? null : config.attributionListener;
        }
        if (listener != null) {
            listener.onAttributionChanged(attribution);
        }
    }

    /** Part of the stand-in: the events tracked so far, as "token" or "token revenue currency". */
    public static synchronized List<String> trackedEvents() {
        return new ArrayList<String>(trackedEvents);
    }

    /** Part of the stand-in: the session partner parameters. */
    public static synchronized Map<String, String> partnerParameters() {
        return new LinkedHashMap<String, String>(partnerParameters);
    }

    /** Part of the stand-in: whether the app is in the foreground as Adjust sees it. */
    public static synchronized boolean isResumed() {
        return resumed;
    }
}
