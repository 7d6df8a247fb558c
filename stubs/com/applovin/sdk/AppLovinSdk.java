package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK. Every ad load fills; callbacks arrive on the main thread.
 */
public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    static final Handler main = new Handler(Looper.getMainLooper());

    private final Settings settings = new Settings();
    private final AdService adService = new AdService();
    private boolean initialized;

    public static class Settings {
        private boolean verboseLogging;

        public void setVerboseLogging(boolean verbose) {
            verboseLogging = verbose;
        }
    }

    public static class AdService {
        public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            // Every load fills here and failedToReceiveAd is never called, while AppLovin's ad
            // service can fail a load, for example with no fill.
            main.post(new Runnable() {
                public void run() {
                    listener.adReceived(new AppLovinAd(size));
                }
            });
        }
    }

    public static void initializeSdk(Context context) {
        instance.initialized = true;
    }

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public Settings getSettings() {
        return settings;
    }

    public AdService getAdService() {
        return adService;
    }
}
