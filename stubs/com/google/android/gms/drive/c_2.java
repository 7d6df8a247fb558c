package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

/** Stand-in for Drive's scopes. */
public class c_2 {
    /** The app folder scope. */
    public static final Scope e = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
