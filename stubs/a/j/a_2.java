package a.j;

import android.content.Context;

/**
 * Stand-in for AndroidX multidex's MultiDex. The runtimes this app runs on load every dex file of
 * the app themselves, so installing has nothing to do.
 */
public class a_2 {
    /** Install. */
    public static void b(Context context) {
    }
}
