package com.facebook.ads;

/** Stand-in for the Audience Network reward data: who is rewarded, in what currency. */
public class RewardData {
    private final String userId;
    private final String currency;

    public RewardData(String userId, String currency) {
        this.userId = userId;
        this.currency = currency;
    }
}
