package com.facebook.ads;

/** Stand-in for the Audience Network rewarded video listener with server-side reward checks. */
public interface S2SRewardedVideoAdListener extends RewardedVideoAdListener {
    void onRewardServerFailed();

    void onRewardServerSuccess();
}
