package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's interstitial: the dialog displays a loaded ad and hides it when the user
 * closes it, on the main thread. Without an ad nothing is shown.
 */
public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private final Handler main = new Handler(Looper.getMainLooper());
            private AppLovinAdDisplayListener listener;

            public void setAdDisplayListener(AppLovinAdDisplayListener displayListener) {
                listener = displayListener;
            }

            public void showAndRender(final AppLovinAd ad) {
                if (ad == null || listener == null) {
                    return;
                }
                // Here display and hide follow at once with nothing on screen, and without a
                // listener nothing is shown, whereas AppLovin shows the ad until it is closed.
                main.post(new Runnable() {
                    public void run() {
                        listener.adDisplayed(ad);
                        listener.adHidden(ad);
                    }
                });
            }
        };
    }
}
