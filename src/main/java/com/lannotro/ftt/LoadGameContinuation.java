/*
 * Continuation run after a saved-game snapshot is opened for loading. It either stores the
 * conflict and writes it out through the manager, or stores the opened snapshot and loads it into
 * the named file.
 */
package com.lannotro.ftt;

import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

// Handles the result of opening the snapshot
class LoadGameContinuation
		implements Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]> {
	/**
	 * Supplies filename and overwrite to loadSnapshot.
	 */
	final FTTGooglePlusManager.LoadGameTask task;
	final FTTGooglePlusManager manager;

	LoadGameContinuation(FTTGooglePlusManager.LoadGameTask loadGameTask, FTTGooglePlusManager gpm) {
		this.task = loadGameTask;
		this.manager = gpm;
	}

	@Override
	public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> openTask) throws Exception {
		// Set before the result is read, so it is already true even if getResult throws.
		manager.signInDisabled = true;

		SnapshotsClient.DataOrConflict<Snapshot> result = openTask.getResult();

		if (result.isConflict())
		{
			manager.snapshotData = result.getConflict();
			manager.saveSnapshotToFiles();

			// In the conflict path native code is told at once that the load finished, with a null
			// second argument.
			FTTJNI.haveLoadedGoogleSavedGame(true, null);
		}
		else
			{
			manager.snapshot = result.getData();
			manager.loadSnapshot(task.filename, task.overwrite);
			}

		return null;
	}
}
