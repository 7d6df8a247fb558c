package com.adcolony.sdk;

/** Stand-in for AdColony's app options. */
public class g {
    /**
     * Both values are stored, but nothing reads them.
     */
    private String userId;
    private boolean gdprRequired;

    /** Set user id. */
    public g b(String id) {
        userId = id;
        return this;
    }

    /** Set GDPR required. */
    public g a(boolean required) {
        gdprRequired = required;
        return this;
    }
}
