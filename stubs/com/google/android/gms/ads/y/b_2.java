package com.google.android.gms.ads.y;

/** Stand-in for the Mobile Ads SDK's reward item, handed over when a user earns a reward. */
public class b_2 {
}
