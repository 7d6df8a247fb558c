package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/** Stand-in for a Google sign-in result. */
public class c_2 {
    private final GoogleSignInAccount account;
    private final Status status;

    public c_2(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** Account. */
    public GoogleSignInAccount a() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
