package com.lannotro.ftt;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Called when the load task completes; nothing further to do
class LoadGameCompleteListener
implements OnCompleteListener<byte[]> {
    LoadGameCompleteListener(FTTGooglePlusManager.LoadGameTask loadGameTask) {
    }

    /**
     * Runs whether the load succeeded or failed; the result is ignored.
     */
    @Override
    public void onComplete(Task<byte[]> task) {
    }
}
