/*
 * Failure callback for a snapshot load that only logs the exception through DebugLog.
 */
package com.lannotro.ftt;

import com.google.android.gms.tasks.OnFailureListener;

// Called if it fails
class LoadGameFailureListener
implements OnFailureListener {
    LoadGameFailureListener(FTTGooglePlusManager.LoadGameTask loadGameTask, FTTGooglePlusManager manager) {
    }

    @Override
    public void onFailure(Exception exception) {
        // Because DebugLog is gated, this writes nothing while logging is disabled.
        DebugLog.errorWithThrowable("GooglePlusManager", "Error while opening Snapshot.", exception);
    }
}
