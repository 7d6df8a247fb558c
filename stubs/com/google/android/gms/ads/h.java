package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Mobile Ads SDK's interstitial ad. A load always fills; a show opens the ad,
 * reports what the impression earned and closes it. Callbacks arrive on the main thread.
 */
public class h {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private b_2 listener;
    private m paidListener;
    private ResponseInfo responseInfo;
    private boolean loading;
    private boolean loaded;

    public h(Context context) {
    }

    /** Set ad listener. */
    public void a(b_2 adListener) {
        listener = adListener;
    }

    /** Set paid-event listener. */
    public void a(m onPaidEventListener) {
        paidListener = onPaidEventListener;
    }

    /** Set ad unit id. */
    public void a(String unitId) {
        adUnitId = unitId;
    }

    /** Ad unit id. */
    public String b() {
        return adUnitId;
    }

    /** Response info of the last load, or null before one. */
    public ResponseInfo c() {
        return responseInfo;
    }

    /** Is loaded. */
    public boolean d() {
        return loaded;
    }

    /** Is loading. */
    public boolean e() {
        return loading;
    }

    /** Load. */
    public void a(d_2 request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loading = true;
        main.post(new Runnable() {
            public void run() {
                loading = false;
                loaded = true;
                // Names this class as the adapter, where the Mobile Ads SDK names the mediation
                // adapter that served the ad.
                responseInfo = new ResponseInfo(h.class.getName());
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Show. */
    public void f() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
                if (paidListener != null) {
                    // Always reports zero micros in USD, where the Mobile Ads SDK reports the
                    // impression's estimated earning.
                    paidListener.a(new f_2(0, "USD", 0));
                }
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
