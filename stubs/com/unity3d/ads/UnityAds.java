package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity Ads. Once initialised every placement is ready ("" is the default placement);
 * a show starts the ad and finishes it completed, after which the placement is ready again.
 * Callbacks arrive on the main thread.
 */
public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, SHOW_ERROR, INTERNAL_ERROR }

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final List<IUnityAdsListener> listeners = new ArrayList<IUnityAdsListener>();
    private static boolean initialized;
    private static boolean debugMode;

    public static void initialize(Activity activity, String gameId, boolean testMode) {
        // The game id and test mode are ignored, nothing is fetched, and ready is reported only
        // for "".
        initialized = true;
        main.post(new Runnable() {
            public void run() {
                for (IUnityAdsListener listener : new ArrayList<IUnityAdsListener>(listeners)) {
                    listener.onUnityAdsReady("");
                }
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isReady() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        // The placement id is ignored; any id is ready once initialised.
        return initialized;
    }

    public static PlacementState getPlacementState() {
        return initialized ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity) {
        show(activity, "");
    }

    public static void show(Activity activity, final String placementId) {
        // No ad plays; listeners get start, a COMPLETED finish and ready in turn, and never
        // SKIPPED or an error after initialisation.
        main.post(new Runnable() {
            public void run() {
                List<IUnityAdsListener> current = new ArrayList<IUnityAdsListener>(listeners);
                if (!initialized) {
                    for (IUnityAdsListener listener : current) {
                        listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
                    }
                    return;
                }
                for (IUnityAdsListener listener : current) {
                    listener.onUnityAdsStart(placementId);
                }
                for (IUnityAdsListener listener : current) {
                    listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                }
                for (IUnityAdsListener listener : current) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }
}
