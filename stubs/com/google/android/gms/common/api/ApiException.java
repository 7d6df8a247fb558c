package com.google.android.gms.common.api;

/** Stand-in for a failed Play services call. */
public class ApiException extends Exception {
    private final Status status;

    public ApiException(Status status) {
        super("Play services call failed with status " + status.code());
        this.status = status;
    }

    /** Status code. */
    public int a() {
        return status.code();
    }
}
