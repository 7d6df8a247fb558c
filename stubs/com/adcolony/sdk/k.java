package com.adcolony.sdk;

/**
 * Stand-in for AdColony's interstitial: one filled ad of a zone. It can be shown once; showing
 * opens it, rewards the view and closes it, on the main thread.
 */
public class k {
    private final String zoneId;
    private final l listener;
    private boolean expired;

    k(String zoneId, l listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /** Zone id. */
    public String j() {
        return zoneId;
    }

    /** Is expired. */
    public boolean l() {
        return expired;
    }

    /** Show. */
    public boolean m() {
        if (expired) {
            return false;
        }
        expired = true;
        // No ad is displayed; opened, reward and closed follow at once in one posted task.
        a_2.main.post(new Runnable() {
            public void run() {
                listener.e(k.this);
                a_2.reward();
                listener.b(k.this);
            }
        });
        return true;
    }
}
