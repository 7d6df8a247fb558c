package pmt.thearmking.modmenu;

import android.app.Activity;

/** Stand-in for a third-party overlay that the launcher starts; it shows nothing. */
public class StaticActivity {
    public static void Start(Activity activity) {
    }
}
