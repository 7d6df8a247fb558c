package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a Firebase app: the apps initialised in this process, by name. */
public class c_2 {
    private static final List<c_2> apps = new ArrayList<c_2>();

    private final String name;
    private final d_2 options;

    private c_2(String name, d_2 options) {
        this.name = name;
        this.options = options;
    }

    /** The apps initialised so far. */
    public static synchronized List<c_2> a(Context context) {
        return new ArrayList<c_2>(apps);
    }

    /** Initialise an app under a name. */
    public static synchronized c_2 a(Context context, d_2 options, String name) {
        for (c_2 app : apps) {
            if (app.name.equals(name)) {
                throw new IllegalStateException("FirebaseApp name " + name + " already exists!");
            }
        }
        // The app is only added to this list; no Firebase services start, unlike the library.
        c_2 app = new c_2(name, options);
        apps.add(app);
        return app;
    }
}
