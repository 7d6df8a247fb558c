package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Stand-in for Play Games' client factory. */
public class d_2 {
    /** Achievements client. */
    public static AchievementsClient a(Activity activity, GoogleSignInAccount account) {
        // The activity and account are ignored here; each call builds a new, unbound client.
        return new AchievementsClient();
    }

    /** Players client. */
    public static PlayersClient b(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient();
    }

    /** Snapshots client. */
    public static SnapshotsClient c(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient();
    }
}
