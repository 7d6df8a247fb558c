package com.google.android.gms.auth.api.signin;

/** Stand-in for a Google account signed in to the app. */
public class GoogleSignInAccount {
    final String id;

    GoogleSignInAccount(String id) {
        this.id = id;
    }
}
