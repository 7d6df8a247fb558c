/*
 * Base activity for the game. On creation it records itself in a static field, starts a background
 * lookup of the advertising ID and initialises FTTDeviceManager; the lookup reads that static
 * field as its context, so the field must be set before the task starts. A permission result for
 * request code 2 is passed to the subclass through onPermissionsGranted. The class also provides a
 * helper that adds one file to a zip, and it deletes any pending temporary file when the activity
 * resumes.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class BaseGameActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{

    // Reference to the main activity
    private static BaseGameActivity instance = null;

    /**
     * Set elsewhere; on the next onResume the file is deleted and the field is cleared, so it
     * holds at most one pending file.
     */
    protected File tempFile = null;
    /**
     * Called only when the first result for request code 2 is PERMISSION_GRANTED.
     */
    protected abstract void onPermissionsGranted();

    /**
     * Writes one entry named entryFilename and copies the input into it in 1024-byte chunks. The
     * input stream is closed once the copy is done, and the zip stream stays open for more
     * entries, so the caller owns closing zipOut. On an IOException it prints the stack trace and
     * shows a toast naming the entry instead of throwing.
     */
    protected void addFileToZip(ZipOutputStream zipOut, FileInputStream fileInputStream, String entryFilename)
    {
        try {
            ZipEntry zipEntry = new ZipEntry(entryFilename);
            zipOut.putNextEntry(zipEntry);

            byte[] buff = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, and the loop also stops on a zero-length read.
            while ((len = fileInputStream.read(buff)) > 0)
            {
                zipOut.write(buff, 0, len);
            }

            fileInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            FTTDeviceManager.showToast("Unable to add " + entryFilename + " to zip.", 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default handling has finished the activity, so backing out ends the whole
        // process, not just this screen.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the advertising ID task starts, because doInBackground passes this field to
        // AdvertisingIdClient as its context.
        instance = this;

        // THREAD_POOL_EXECUTOR lets this lookup run in parallel instead of queueing behind other
        // AsyncTasks on the serial default executor.
        new AdvertisingIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Initialize the FTTDeviceManager
        FTTDeviceManager.initialise(this);
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 2 is the request code that StoragePermissionRequest passes to requestPermissions. Only
        // the first entry, the write-storage permission, decides the outcome, and an empty result
        // array is ignored.
        if(requestCode == 2 && grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionsGranted();
            } else if(grantResults[0] == PackageManager.PERMISSION_DENIED) {
                DebugLog.debug("SafeMode", "PackageManager.PERMISSION_DENIED");

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Deletes a temporary file left from before the activity was paused, then clears the field
        // so it is not deleted twice.
        if(tempFile != null)
        {
            tempFile.delete();
            tempFile = null;
        }

    }

    public void onStop() {
        super.onStop();
    }

    private class AdvertisingIdTask extends AsyncTask<String, Void, String> {
        /**
         * Runs off the main thread because the Play services lookup blocks. It returns the ID, a
         * fixed message when limit-ad-tracking is on, or "" when any of the three exceptions left
         * info null.
         */
        protected String doInBackground(String... args) {
            String res = "";
            com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info = null;

            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(BaseGameActivity.instance);
                if (info.isLimitAdTrackingEnabled())
                {
                    return "did not find GAID... sorry";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            if (info != null) {
                res = info.getId();
            }
            else {
                res = "";
            }
            return res;
        }

        /**
         * Runs on the main thread with the doInBackground result and publishes it as
         * FTTDeviceManager.gaid.
         */
        protected void onPostExecute(String gaid) {
            FTTDeviceManager.gaid = gaid;

            FTTAnalyticsManager am = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
        }
    }
}
