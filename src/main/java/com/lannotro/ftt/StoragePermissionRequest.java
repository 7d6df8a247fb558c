/*
 * Runnable that asks for both external-storage permissions, unless the same request code was the
 * last one recorded.
 */
package com.lannotro.ftt;

import androidx.core.app.ActivityCompat;

final class StoragePermissionRequest implements Runnable {
    final int requestCode;

    StoragePermissionRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public void run() {
        // A repeated request code is skipped. The code is stored before asking, so a second run
        // with it does nothing.
        if(FTTMainActivity.lastStoragePermissionRequest != requestCode) {
            FTTMainActivity.lastStoragePermissionRequest = requestCode;
            // Request code 2 is fixed whatever requestCode holds; it is the value
            // BaseGameActivity.onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(FTTMainActivity.instance, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 2);
        }
    }
}
