package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network interstitial. A load fills; a show displays the ad, logs the
 * impression and is dismissed, on the main thread. A shown ad needs a new load; a destroyed ad
 * reports an error when loaded.
 */
public class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        main.post(new Runnable() {
            public void run() {
                if (destroyed) {
                    listener.onError(InterstitialAd.this, new AdError(2001, "Ad was destroyed"));
                    return;
                }
                // Every load fills here, where Audience Network can report an error such as no
                // fill.
                loaded = true;
                listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // Display, impression and dismissal come together here, where Audience Network dismisses
        // only when the user closes the ad.
        main.post(new Runnable() {
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
