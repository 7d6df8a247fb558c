package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/** Stand-in for Google sign-in: the account signed in, a local test account. */
public class a_2 {
    /**
     * Kept in memory only; Play services keeps it across restarts.
     */
    private static GoogleSignInAccount account;

    /** Last signed-in account. */
    public static synchronized GoogleSignInAccount a(Context context) {
        return account;
    }

    /** Client. */
    public static GoogleSignInClient a(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    static synchronized GoogleSignInAccount signIn() {
        account = new GoogleSignInAccount("local-test-account");
        return account;
    }

    static synchronized void signOut() {
        account = null;
    }
}
