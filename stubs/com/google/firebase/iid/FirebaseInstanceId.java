package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.j;

import java.util.UUID;

/** Stand-in for Firebase instance ids: this install's messaging token is made on the device. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    /**
     * The token is random for each process and never comes from Firebase's servers, as it does in
     * the library.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    /** Instance. */
    public static FirebaseInstanceId m() {
        return instance;
    }

    /** Instance id and token. */
    public Task<InstanceIdResult> f() {
        return j.a((InstanceIdResult) new InstanceIdResult() {
            public String getToken() {
                return token;
            }
        });
    }
}
