package com.google.android.gms.ads.y;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.f_2;
import com.google.android.gms.ads.m;

/**
 * Stand-in for the Mobile Ads SDK's rewarded ad. A load always fills; a show opens the ad,
 * reports what the impression earned, grants the reward and closes it. A show without a loaded
 * ad fails to show. Callbacks arrive on the main thread.
 */
public class c_2 {
    private static final int ERROR_NOT_READY = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private m paidListener;
    private ResponseInfo responseInfo;
    private boolean loaded;

    public c_2(Context context, String adUnitId) {
    }

    /** Set paid-event listener. */
    public void a(m onPaidEventListener) {
        paidListener = onPaidEventListener;
    }

    /** Is loaded. */
    public boolean b() {
        return loaded;
    }

    /** Response info of the last load, or null before one. */
    public ResponseInfo a() {
        return responseInfo;
    }

    /** Load. */
    public void a(com.google.android.gms.ads.d_2 request, final e_2 callback) {
        main.post(new Runnable() {
            public void run() {
                loaded = true;
                responseInfo = new ResponseInfo(c_2.class.getName());
                callback.a();
            }
        });
    }

    /** Show. */
    public void a(Activity activity, final d_2 callback) {
        final boolean ready = loaded;
        loaded = false;
        main.post(new Runnable() {
            public void run() {
                if (!ready) {
                    callback.a(ERROR_NOT_READY);
                    return;
                }
                callback.b();
                if (paidListener != null) {
                    // Always reports zero micros in USD, where the Mobile Ads SDK reports the
                    // impression's estimated earning.
                    paidListener.a(new f_2(0, "USD", 0));
                }
                // The reward item is empty, where the Mobile Ads SDK's item carries the reward's
                // type and amount.
                callback.a(new b_2());
                callback.a();
            }
        });
    }
}
