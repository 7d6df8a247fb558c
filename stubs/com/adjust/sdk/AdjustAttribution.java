package com.adjust.sdk;

/** Stand-in for an Adjust attribution: where the install came from. */
public class AdjustAttribution {
    /**
     * Adjust's class also carries trackerToken, creative and clickLabel.
     */
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String adid;
}
