/*
 * Always calls the platform method, which exists only from API 23; AndroidX also serves older
 * releases.
 */
package androidx.core.app;

import android.app.Activity;

/** Stand-in for AndroidX core's ActivityCompat: the permission request over the platform call. */
public class ActivityCompat {
    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
