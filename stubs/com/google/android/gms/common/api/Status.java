package com.google.android.gms.common.api;

/** Stand-in for a Play services status: 0 is success. */
public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    int code() {
        return statusCode;
    }

    /** Is success. */
    public boolean n1() {
        return statusCode <= 0;
    }
}
