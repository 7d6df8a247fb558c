package com.google.android.gms.common;

/** Stand-in for Play services' exception: Play services needs an update or repair. */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
