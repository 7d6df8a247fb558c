package com.google.android.gms.common.api;

/** Stand-in for a Play services access scope. */
public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
