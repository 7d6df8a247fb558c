package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.j;

/** Stand-in for the Google sign-in client: sign-in succeeds for the local test account. */
public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Sign-in intent. */
    public Intent a() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Silent sign-in. */
    public Task<GoogleSignInAccount> c() {
        // Always succeeds; Play services fails without a prior sign-in.
        return j.a(a_2.signIn());
    }

    public Task<Void> signOut() {
        a_2.signOut();
        return j.a((Void) null);
    }
}
