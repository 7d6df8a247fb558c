package com.adjust.sdk.purchase;

/** Stand-in for the Adjust purchase SDK: it keeps the configuration it was started with. */
public class AdjustPurchase {
    private static ADJPConfig config;

    public static void init(ADJPConfig adjpConfig) {
        config = adjpConfig;
    }
}
