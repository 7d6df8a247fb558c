package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.c_2;
import com.google.android.gms.common.api.Status;

/** Stand-in for reading the sign-in screen's result: a returned intent means signed in. */
public class g {
    private static final int SIGN_IN_CANCELLED = 12501;

    /** Result from intent. */
    public static c_2 a(Intent data) {
        if (data == null) {
            return new c_2(null, new Status(SIGN_IN_CANCELLED));
        }
        return new c_2(new GoogleSignInClient().c().getResult(), new Status(0));
    }
}
