/*
 * Completion callback for a snapshot save that tells the manager the save with the task's name has
 * finished.
 */
package com.lannotro.ftt;

import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

// Notifies manager that operation is complete
class SaveGameCompleteListener
    implements OnCompleteListener<SnapshotMetadata>
{
    final FTTGooglePlusManager.SaveGameTask task;
    final FTTGooglePlusManager manager;

    SaveGameCompleteListener(FTTGooglePlusManager.SaveGameTask saveGameTask, FTTGooglePlusManager manager)
    {
        this.task = saveGameTask;
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<SnapshotMetadata> saveTask)
    {

        if (manager != null)
        {

            DebugLog.debug("GooglePlusManager", "Snapshot save complete");
            // The false argument is passed on every completion.
            manager.onSnapshotSaved(task.saveName, false);
        }



    }
}
