package com.adcolony.sdk;

/** Stand-in for AdColony's zone, as reported when a request is not filled. */
public class p {
    /**
     * Only the zone id is kept.
     */
    private final String zoneId;

    p(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Zone id. */
    public String c() {
        return zoneId;
    }
}
