/*
 * Continuation for a snapshot conflict-resolution step. It either starts another resolution round
 * or loads the resolved snapshot into the task's file, overwriting it.
 */
package com.lannotro.ftt;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

// Handles the result of a conflict resolution
class ResolveConflictContinuation
implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<Snapshot>> {
    final FTTGooglePlusManager.ResolveConflictTask task;

    ResolveConflictContinuation(FTTGooglePlusManager.ResolveConflictTask resolveConflictTask) {
        this.task = resolveConflictTask;
    }

    @Override
    public Task<Snapshot> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveTask) throws Exception {
        Task<Snapshot> nextTask = null;

        SnapshotsClient.DataOrConflict<Snapshot> result = resolveTask.getResult();

        // Read on each call; the manager must still be reachable from task.managerRef here,
        // because both branches call it.
        FTTGooglePlusManager gpm = task.managerRef.get();

        if (result.isConflict())
        {
            nextTask = gpm.resolveSnapshotConflict(result);

        } else
        {
            gpm.snapshot = result.getData();
            // Overwrite is always true here, unlike the normal load path, which takes it from the
            // task.
            gpm.loadSnapshot(task.filename, true);

        }

        return nextTask;
    }
}
