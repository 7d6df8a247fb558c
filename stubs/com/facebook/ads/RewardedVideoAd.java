package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network rewarded video. A load fills; a show logs the impression,
 * plays the video to its end, has the reward confirmed by the server when reward data was set, and
 * closes, on the main thread. A shown video needs a new load.
 */
public class RewardedVideoAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private S2SRewardedVideoAdListener listener;
    private RewardData rewardData;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(S2SRewardedVideoAdListener adListener) {
        listener = adListener;
    }

    public void setRewardData(RewardData data) {
        rewardData = data;
    }

    public void loadAd() {
        main.post(new Runnable() {
            public void run() {
                loaded = true;
                listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        main.post(new Runnable() {
            public void run() {
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                // Server success follows whenever reward data is set, and onRewardServerFailed is
                // never sent, unlike Audience Network, which checks with its server.
                if (rewardData != null) {
                    listener.onRewardServerSuccess();
                }
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
