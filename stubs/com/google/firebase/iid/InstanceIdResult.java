package com.google.firebase.iid;

/** Stand-in for a Firebase instance id result. */
public interface InstanceIdResult {
    /**
     * This lacks the library's getId().
     */
    String getToken();
}
