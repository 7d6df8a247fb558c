package com.lannotro.ftt;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotContentsEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Bridges the game's native side (FTTJNI) and Play Games saved games: sign-in, one named snapshot
 * mirrored to local files, and conflict handling. Results reach the game through FTTJNI callbacks,
 * not return values, and most work finishes in listeners after the calling method has returned.
 */
public class FTTGooglePlusManager {
	protected FTTMainActivity activity;

	// local name of file whose contents we upload to the saved game snapshot
	private String uploadFilename;

	// local name of file that the downloaded saved game is written to
	String downloadFilename;
	// local name of file that the conflicting saved game is written to
	private String conflictFilename;

	// name of the saved game snapshot
	private String snapshotName;

	boolean signInDisabled;
	boolean signInAttempted = false;
	boolean loggingIn = false;

	/**
	 * The open snapshot. SaveGame needs it. SaveGameTask clears it after a commit, and
	 * DeleteGameTask after a delete, so the next save reopens it through loadSnapshot.
	 */
	Snapshot snapshot = null;
	/**
	 * Non-null only while a conflict is pending. The conflict branch of LoadGameTask sets it; a
	 * successful save, a settled resolve, or ResolveConflict finding no conflict data, clears it.
	 */
	SnapshotsClient.b_2 snapshotData = null;

	private Player player = null;

	// this is if we want to delete the default save file and we haven't loaded the save file into the snapshot yet,
	// so we signal if we should delete it after loading it
	private boolean deleteAfterLoad = false;

	// keep track of how many iterations of conflict resolution, so we limit the maximum number of retries
	private int conflictRetries =0;

	// These fields are used to hold requests to show UI elements (leaderboards and achievements)
	// while we finish the sign-in flow. Since we won't be signed in until that flow is complete,
	// we need to keep track of the pending requests and we'll clear them in onSignInResult.
	private boolean showAchievementsPending = false;
	/**
	 * -1 means no request is pending. Any value >= 0 is a ranking set ID held until sign-in
	 * completes.
	 */
	private int showLeaderboardPending = -1;
	/**
	 * Set by setProfileFilename while signed out. onSignInResult then performs the load.
	 */
	private boolean loadPending = false;

	/**
	 * Deletes the open snapshot on a background thread. The weak reference keeps a queued task
	 * from holding the manager alive.
	 */
	private static class DeleteGameTask extends AsyncTask<Void, Void, String> {
		private WeakReference<FTTGooglePlusManager> managerRef;
		private Boolean reconnect = false;

		DeleteGameTask(FTTGooglePlusManager manager) {
			managerRef = new WeakReference<>(manager);
		}

		@Override
		protected String doInBackground(Void... params) {
			FTTGooglePlusManager googleManager = managerRef.get();

			// Without an open snapshot there is nothing to delete. DeleteGame opens one first in
			// that case.
			if (googleManager == null || googleManager.snapshot == null)
				return "NULL googleManager";

   			// Get the GoogleSignInAccount of the player signing in.
   		 	GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.a(googleManager.activity);
    		if (googleSignInAccount == null)
    			return "NULL googleSignInAccount";

	    	com.google.android.gms.games.d_2.c(googleManager.activity, googleSignInAccount).a(googleManager.snapshot.U());
	    	googleManager.snapshot = null;

	    	return "Delete task finished";
      	}

    	@Override
    	protected void onPostExecute(String result){
	    	super.onPostExecute(result);

    		if (reconnect)
	    	{
	    		FTTGooglePlusManager googleManager = (FTTGooglePlusManager)FTTMainActivity.GetGooglePlusManager();
	    		if (googleManager != null)
	    		{
						googleManager.loadSnapshot(null, false);
	    		}
	    	}
    	}
    }


    /**
     * Opens the snapshot named snapshotName. Without a conflict it stores the snapshot and hands
     * off to handleLoadedSnapshot. With a conflict it keeps both sides in snapshotData, writes
     * them to the local files and reports to the game.
     */
    static class LoadGameTask extends AsyncTask<Void, Void, String> {
		private WeakReference<FTTGooglePlusManager> managerRef;
		String filename;
		/**
		 * True when SaveGame started this load because no snapshot was open. The load path then
		 * saves under filename.
		 */
		boolean overwrite;

		LoadGameTask(FTTGooglePlusManager manager, String filename, boolean overwriteSet) {
			managerRef = new WeakReference<>(manager);
			this.filename = filename;
			overwrite = overwriteSet;
		}

    	@Override
    	protected String doInBackground(Void... params) {
            FTTGooglePlusManager googleManager = managerRef.get();
    		if (googleManager == null || googleManager.activity == null || googleManager.snapshotName == null)
    			return "NULL googleManager";

   			// Get the GoogleSignInAccount of the player signing in.
   		 	GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.a_2.a(googleManager.activity);
    		if (googleSignInAccount == null)
    			return "NULL googleSignInAccount";

   		 	// Finals so the listeners can capture them. doInBackground waits for the listeners.
   		 	final String filenameLocal = filename;
   		 	final FTTGooglePlusManager googleManagerLocal = googleManager;
   		 	final CountDownLatch loaded = new CountDownLatch(1);

	    	com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>>
	        snapshotTaskResult = com.google.android.gms.games.d_2
	                .c(googleManager.activity, googleSignInAccount)
	                .a(googleManager.snapshotName, true, 3);

	    	snapshotTaskResult.a(new com.google.android.gms.tasks.OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
	    		@Override
	    		public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                    if (!result.isConflict()) {
						DebugLog.debug("GooglePlusManager", "LoadGame onSuccess, no conflict");
						googleManagerLocal.snapshot = result.getData();
						googleManagerLocal.handleLoadedSnapshot(overwrite, filenameLocal);
                        return;
                    }

					DebugLog.debug("GooglePlusManager", "LoadGame onSuccess, conflict");
					// load file from Google to mProfileFilenameDownloadBase
					SnapshotsClient.b_2 snapshotData = result.getConflict();
					googleManagerLocal.snapshot = snapshotData.c();
					googleManagerLocal.snapshotData = snapshotData;

					//write the contents of the new data blob into our local file for loading
					googleManagerLocal.saveSnapshotToFiles();

					// if we are asking the caller to resolve the conflict...
					// We will let FTTJNI handle the conflict, then return the file contents to us, but
					// we'll also keep the snapshotData here for when we write it back into the saved game
					if (!overwrite) {
						FTTJNI.haveLoadedGoogleSavedGame(true, null);
                    } else {
						// An empty save name is reported as null, not as "".
						if (filenameLocal.length() != 0) {
							FTTJNI.haveLoadedGoogleSavedGame(false, filenameLocal);
                        } else
							FTTJNI.haveLoadedGoogleSavedGame(false, null);
                    }
				}
	    	});

	    	// These listeners only log. The completion listener runs on any outcome and logs only
	    	// when task.isSuccessful() is false.
	    	snapshotTaskResult.a(new com.google.android.gms.tasks.OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
	    		@Override
	    		public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {
                    DebugLog.debug("GooglePlusManager", "LoadGame loaded snapshot " + googleManagerLocal.snapshotName);
				}
	    	}).a(new com.google.android.gms.tasks.OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
		        @Override
		        public void onComplete(com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					if (!task.isSuccessful()) {
						DebugLog.debug("GooglePlusManager", "LoadGame failed");
					}
					loaded.countDown();
                }
	        });

	    	// Returns once the load has completed, so onPostExecute sees the opened snapshot.
	    	try {
	    		loaded.await();
	    	} catch (InterruptedException e) {
	    		return "Load task interrupted";
	    	}
	    	return "Load task finished";
      	}

      	@Override
    	protected void onPostExecute(String result){
   			super.onPostExecute(result);

        	FTTGooglePlusManager googleManager = (FTTGooglePlusManager)FTTMainActivity.GetGooglePlusManager();
        	if (googleManager != null)
        	{
	        	if (googleManager.deleteAfterLoad)
	        	{
	        		googleManager.DeleteGame();
	        		googleManager.deleteAfterLoad = false;
	        	}
        	}
      	}
    }

	/**
	 * Buffers the whole upload file, writes it into the open snapshot's contents and commits it
	 * with the metadata change. After a successful commit the game gets both the load and the save
	 * callback with the download file name.
	 */
	static class SaveGameTask extends AsyncTask<Void, Void, String> {
		private WeakReference<FTTGooglePlusManager> managerRef;
		private com.google.android.gms.games.snapshot.b_2 metadataChange;
		String saveName;

		SaveGameTask(FTTGooglePlusManager manager, com.google.android.gms.games.snapshot.b_2 metadataChangeSet, String saveName) {
			managerRef = new WeakReference<>(manager);
			metadataChange = metadataChangeSet;
			this.saveName = saveName;
		}

    	@Override
    	protected String doInBackground(Void... params) {
            final FTTGooglePlusManager googleManager = managerRef.get();
            if (googleManager == null)
    			return "NULL googleManager";

            // read from saved file to byte buffer
			File fileLocal = new File(googleManager.uploadFilename);
    		// The file is buffered whole, so its size must fit in an int.
    		int length = (int)fileLocal.length();
    		byte[] bytes = new byte[length];

        	try {
	    		FileInputStream in = new FileInputStream(fileLocal);
		        in.read(bytes);
		        in.close();
        	} catch( Exception e ) {
				DebugLog.error("GooglePlusManager", "Error reading from saved file for snapshot, stopping now. error: "+e.toString());
	  			e.printStackTrace();
				return "error = "+e.toString();
			}

			// if file was read succesfully...
        	if (googleManager.snapshot == null)
    			return "NULL snapshot";

    		SnapshotContents snapshotContents = googleManager.snapshot.e1();
    		if (snapshotContents == null)
    			return "NULL snapshotContents";

	    	// Any failure here, including the cast, returns before the commit is sent.
	    	try {
		  		// Write the new data
		  		SnapshotContentsEntity entity = (SnapshotContentsEntity)snapshotContents;
		  		entity.a(bytes);
	    	}
	    	catch (Exception e) {
	    		return "snapshotContents.writeBytes failed";
	    	}

	    	// Commit the operation
			com.google.android.gms.tasks.Task<SnapshotMetadata> snapshotResult = com.google.android.gms.games.d_2
	                .c(googleManager.activity, com.google.android.gms.auth.api.signin.a_2.a(googleManager.activity))
	                .a(googleManager.snapshot, metadataChange);

			snapshotResult.a(new com.google.android.gms.tasks.OnSuccessListener<SnapshotMetadata>() {
				@Override
				public void onSuccess(SnapshotMetadata snapshotMetadata) {
					// The commit consumed the open snapshot and settled any conflict. Clearing
					// both fields makes the next SaveGame reopen the snapshot.
					googleManager.snapshot = null;
					googleManager.snapshotData = null;

                    FTTJNI.haveLoadedGoogleSavedGame(true, googleManager.downloadFilename);
                    FTTJNI.haveSavedGoogleSavedGame(true, googleManager.downloadFilename);
				}
			});

			return "SaveComplete";
    	}

    	@Override
    	protected void onPostExecute(String result){
    		super.onPostExecute(result);
    	}
    }


    /**
     * Submits one side of the pending conflict: snapshotData.c() when preferLocal is set,
     * otherwise snapshotData.b(). A failed resolve sets resolveRequested, and onPostExecute reads
     * it to retry with the same arguments; a settled one sets saveRequested when a save was asked.
     */
    static class ResolveConflictTask extends AsyncTask<Void, Void, String> {
		WeakReference<FTTGooglePlusManager> managerRef;

    	private boolean resolveRequested = false;
    	private boolean deleteRequested = false;
    	private boolean saveRequested = false;
    	private boolean loadRequested = false;
		String filename;
		private boolean preferLocal;
		private boolean saveAfterResolve;

		ResolveConflictTask(FTTGooglePlusManager manager, boolean preferLocal, boolean saveAfterResolve, String filename) {
			managerRef = new WeakReference<>(manager);
			this.filename = filename;
			this.preferLocal = preferLocal;
			this.saveAfterResolve = saveAfterResolve;
		}

		@Override
		protected String doInBackground(Void... params) {
			FTTGooglePlusManager googleManager = managerRef.get();
    		// Any exception, including a NullPointerException when the manager or snapshotData is
    		// gone, is only logged. The task still finishes normally.
    		try {
				Snapshot currentSnapshot = null;
              	Snapshot conflictSnapshot = null;

				if (preferLocal)
					currentSnapshot = googleManager.snapshotData.c();
				else
					conflictSnapshot = googleManager.snapshotData.b();

              	// Resolve the conflict
              	com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>>
                  snapshotHandler = com.google.android.gms.games.d_2
                          .c(googleManager.activity, com.google.android.gms.auth.api.signin.a_2.a(googleManager.activity))
                          .a(googleManager.snapshotData.a(), preferLocal ? currentSnapshot : conflictSnapshot);

				final ResolveConflictTask task = this;
				final CountDownLatch resolved = new CountDownLatch(1);
				snapshotHandler.b(new com.google.android.gms.tasks.Continuation<SnapshotsClient.DataOrConflict<Snapshot>, com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
					@Override
					public com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> then(com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveResult) throws Exception {
						if (!resolveResult.isSuccessful()) {
							DebugLog.error("GooglePlusManager","Error resolving snapshot conflicts with resolveConflict()");
							task.resolveRequested = true;
						} else if (!resolveResult.getResult().isConflict()) {
							// Settled: the resolved snapshot is the open one, and a requested save follows.
							googleManager.snapshot = resolveResult.getResult().getData();
							googleManager.snapshotData = null;
							task.saveRequested = task.saveAfterResolve;
						}
						resolved.countDown();
						return resolveResult;
					}
				});
				// onPostExecute reads the flags that the continuation sets, so wait for it here.
				resolved.await();
    		}
          	catch (Exception e) {
				DebugLog.error("GooglePlusManager", "Error in ResolveTask(), error = "+e.toString());
          	}
    		return "Resolve task finished";
      	}

      	@Override
    	protected void onPostExecute(String result){
   			super.onPostExecute(result);

        	FTTGooglePlusManager googleManager = (FTTGooglePlusManager)FTTMainActivity.GetGooglePlusManager();
	    	// At most one follow-up runs per task. The flags are checked in a fixed order:
	    	// resolve, delete, save, load.
	    	if (resolveRequested)
	    	{
	    		googleManager.ResolveConflict(this.preferLocal, this.saveAfterResolve, this.filename);
	    		resolveRequested = false;
	    	}
	    	else if (deleteRequested)
	    	{
	    		googleManager.DeleteGame();
	    		deleteRequested = false;
	    	}
	    	else if (saveRequested)
	    	{
	    		googleManager.SaveGame(this.filename);
	    		saveRequested = false;
	    	}
	    	else if (loadRequested)
	    	{
	    		googleManager.loadSnapshot(this.filename, false);
	    		loadRequested = false;
	    	}
      	}
    }

	/**
	 * signIn starts its intent with code 0, which the first branch handles. 1004 carries the
	 * player's choice of saved game.
	 */
	public void onSignInResult(int requestCode, Intent resultIntent) {

		if (requestCode == 0) {
			com.google.android.gms.auth.api.signin.c_2 result = com.google.android.gms.auth.api.signin.internal.g.a(resultIntent);

			com.google.android.gms.tasks.Task<GoogleSignInAccount> task;
			GoogleSignInAccount signInAccount = result.a();
			// Both outcomes are wrapped in a task, so the try block below handles success and
			// failure in one place.
			if (result.getStatus().n1() && signInAccount != null) {
				task = com.google.android.gms.tasks.j.a(signInAccount);
			} else {
				task = com.google.android.gms.tasks.j.a(b.c.b.c.b.a_2.a(result.getStatus()));
			}

			try {
				GoogleSignInAccount googleSignInAccount =
						task.a(ApiException.class);

				// If these were deferred sign-in requests that we were waiting for, they're
				// processed, so clear the flags.
				if (loadPending) {
					loadSnapshot(null, false
					);
				}

				// Achievements take precedence over a pending leaderboard. The leaderboard request
				// then stays pending for a later sign-in.
				if (showAchievementsPending) {
					ShowAchievements();
					showAchievementsPending = false;
				}
				else if (showLeaderboardPending >= 0) {
					ShowLeaderboards(showLeaderboardPending);
					showLeaderboardPending = -1;
				}
				if (player == null) {
					// Now that we are signed in, fetch the player info.
					loadPlayer();
				}
				
				signInAttempted = false;
				FTTJNI.areConnectedToGoogle(true);
			} catch (ApiException e) {
				DebugLog.warn("GooglePlusManager", "signInResult:failed code=" + e.a());

				FTTJNI.areConnectedToGoogle(false);
			}

			// Cleared on both outcomes so that another sign-in can start.
			loggingIn = false;
			signInRequested = false;
		}
		else if (requestCode == 1004) {
			if (resultIntent == null)
				return;
			if (resultIntent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
				SnapshotMetadata snapshotMetadata = resultIntent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");
				snapshotName = snapshotMetadata.d1();
			}
			else if (resultIntent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW")) {
				// 281 random bits printed in base 13 give at most 76 digits after the prefix,
				// because 13^75 < 2^281 <= 13^76.
				snapshotName = "snapshotTemp-" + new BigInteger(281, new Random()).toString(13);
			}
		}
	}

	/**
	 * Must run before any load, save or delete, since those build Files from these names. Loads at
	 * once if signed in; otherwise the load waits for onSignInResult.
	 */
	public void setProfileFilename(String filename, String filenameConflict,String filenameForUpload)
	{
		DebugLog.debug("GooglePlusManager","setProfileFilename sFilenameDownloadBase = "+filename);
		DebugLog.debug("GooglePlusManager","setProfileFilename sFilenameDownloadConflict = "+filenameConflict);
		DebugLog.debug("GooglePlusManager","setProfileFilename sFilenameUpload = "+filenameForUpload);
		downloadFilename = filename;
		conflictFilename = filenameConflict;
		uploadFilename = filenameForUpload;

		if (LoggedIn())
            loadSnapshot(null, false);
		else
			loadPending = true;
	}

	// Load the player info after the user is signed in.
	final void loadPlayer() {
		// Make sure the user is signed in
		GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(activity);
		if (account == null) {
			return;
		}

		com.google.android.gms.games.d_2.b(activity, account).a().a(activity,
			new com.google.android.gms.tasks.OnCompleteListener<Player>() {
				@Override
				public void onComplete(com.google.android.gms.tasks.Task<Player> task) {
					if (task.isSuccessful()) {
						player = task.getResult();
					}
				}
			});
	}
	
    // whether or not signing in is allowed
    protected boolean signInEnabled = true;
    // whether or not the user requested a login start
    protected boolean signInRequested = false;
	
	public boolean LoggedIn()
	{
		GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(activity);
		return account != null;
	}

	// whether or not we are busy logging in
	public boolean LoggingIn()
	{
		return loggingIn;
	}

	/**
	 * Writes both sides of a pending conflict: snapshotData.c() to the download file and
	 * snapshotData.b() to the conflict file. An empty side leaves its file untouched. Returns
	 * false only on an exception, and true when there is no conflict.
	 */
	final boolean saveSnapshotToFiles()
	{
		try {
			// nothing to write if there is no conflict data
	    	if (snapshotData != null)
	    	{
				File fileLocal = new File(downloadFilename);
				SnapshotContents snapshotContentsLocal = snapshotData.c().e1();
		  		SnapshotContentsEntity snapshotContentsEntityLocal = (SnapshotContentsEntity)snapshotContentsLocal;

				byte[] bytesLocal = snapshotContentsEntityLocal.k1();

				int intSizeOfBytes = bytesLocal.length;
	    		if (intSizeOfBytes>0)
	    		{
					FileOutputStream streamOutLocal = new FileOutputStream(fileLocal);
	    			if (!fileLocal.exists()) fileLocal.createNewFile();
	    			streamOutLocal.write(bytesLocal,0,intSizeOfBytes);
	    			streamOutLocal.close();
	    		}

	        	// now grab the conflict save data and store it in a file we can grab to the side

				File fileConflictLocal = new File(conflictFilename);
				SnapshotContents snapshotContentsConflictLocal = snapshotData.b().e1();
		  		SnapshotContentsEntity snapshotContentsConflictEntityLocal = (SnapshotContentsEntity)snapshotContentsConflictLocal;
				byte[] bytesConflictLocal = snapshotContentsConflictEntityLocal.k1();

				intSizeOfBytes = bytesConflictLocal.length;
	    		if (intSizeOfBytes>0)
	    		{
					FileOutputStream streamOutConflictLocal = new FileOutputStream(fileConflictLocal);
	    			if (!fileConflictLocal.exists()) fileConflictLocal.createNewFile();
	    			streamOutConflictLocal.write(bytesConflictLocal,0,intSizeOfBytes);
	    			streamOutConflictLocal.close();
	    		}
	    	}
        } catch( Exception e ) {
			DebugLog.debug("GooglePlusManager","Exception writing file mProfileFilenameDownloadBase or mProfileFilenameDownloadConflict, error = "+e.toString());
			e.printStackTrace();
		
        	return false;
		}
        
        return true;
	}

	// Writes the loaded snapshot (without conflict) into the local download file, then either
	// saves again or tells the game that the file was loaded.
	private void handleLoadedSnapshot(boolean forceSave, String saveName)
	{
		try {
			File fileLocal = new File(downloadFilename);
			SnapshotContents snapshotContentsLocal = snapshot.e1();
			SnapshotContentsEntity snapshotContentsEntityLocal = (SnapshotContentsEntity)snapshotContentsLocal;

			byte[] bytesLocal = snapshotContentsEntityLocal.k1();
			// With empty contents nothing is written, but a forced save still runs.
			if (bytesLocal.length > 0)
			{
				FileOutputStream streamOutLocal = new FileOutputStream(fileLocal);
				if (!fileLocal.exists()) fileLocal.createNewFile();
				streamOutLocal.write(bytesLocal);
				streamOutLocal.close();

				if (forceSave)
				{
					DebugLog.debug("GooglePlusManager", "Loaded snapshot, no conflict, force save");
					SaveGame(saveName);
					return;
				}
				DebugLog.debug("GooglePlusManager", "Loaded snapshot, no conflict");
				FTTJNI.haveLoadedGoogleSavedGame(false, downloadFilename);
				return;
			}
			if (forceSave)
			{
				SaveGame(saveName);
				return;
			}
			FTTJNI.haveLoadedGoogleSavedGame(false, null);
		} catch (IOException e) {
			DebugLog.errorWithThrowable("GooglePlusManager", "Error while reading Snapshot.", e);
		}
	}
	
	// Reports a finished save of the named game to the game.
	void onSnapshotSaved(String saveName, boolean successful) {
		FTTJNI.haveSavedGoogleSavedGame(successful, saveName);
	}

	public void clearSignInAttempted() {
		signInAttempted = false;
	}
	
	/**
	 * Interactive sign-in. It continues only when sign-in is enabled, no attempt is in progress,
	 * and the user clicked or a login was requested.
	 */
	private void signIn(boolean isClickResponse)
	{
		if (!signInEnabled || loggingIn || !(signInRequested || isClickResponse))
			return;

		
		loggingIn = true;

		GoogleSignInOptions.a_2 gsoBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.q);
		gsoBuilder.a(com.google.android.gms.drive.c_2.e);
		GoogleSignInOptions gso = gsoBuilder.a();
		Intent signInIntent = com.google.android.gms.auth.api.signin.a_2.a(activity, gso).a();
		try {
			activity.startActivityForResult(signInIntent, 0);
		} catch (Exception e1) {
			
		}
	}
	
	/**
	 * Without an account, and before any attempt, it requests one through the sign-in client and
	 * falls back to interactive signIn on failure. When already signed in, only the player is
	 * loaded.
	 */
	public void startSignIn()
	{
		if (!signInEnabled || loggingIn)
			return;

		loggingIn = true;

		if (!LoggedIn() && !signInAttempted)
		{
			// Create the client used to sign in.
			GoogleSignInOptions.a_2 gsoBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.q);
			gsoBuilder.a(com.google.android.gms.drive.c_2.e);
			GoogleSignInOptions gso = gsoBuilder.a();
			com.google.android.gms.tasks.Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.a(activity, gso).c();
			task.a(activity, new com.google.android.gms.tasks.OnCompleteListener<GoogleSignInAccount>() 
			{
				@Override
				public void onComplete(com.google.android.gms.tasks.Task<GoogleSignInAccount> task) 
				{
					// Cleared before the fallback because signIn returns at once while loggingIn
					// is true. signIn(false) then continues only if signInRequested is set.
					loggingIn = false;
					if (task.isSuccessful()) {
						loadPlayer();
						FTTJNI.areConnectedToGoogle(true);
					} else {
						signIn(false);
					}
				}
			});
		} else {
			if (player == null) {
				// Since we were already signed in with this account (with no prompt), we must load the player here:
				loadPlayer();
		        // The connection state is reported here only when the player has not been loaded
		        // yet.
		        FTTJNI.areConnectedToGoogle(LoggedIn());
			}
			loggingIn = false;
		}
	}

	// Returns a Task to resolve a conflict between conflictingSnapshot and snapshot.
	public com.google.android.gms.tasks.Task<Snapshot> resolveSnapshotConflict(final SnapshotsClient.DataOrConflict<Snapshot> result) 
	{
      if (!result.isConflict()) {
          // No conflict: return the data as a completed task, and the next conflict counts afresh.
          conflictRetries = 0;
          com.google.android.gms.tasks.h<Snapshot> taskSource = new com.google.android.gms.tasks.h<Snapshot>();
          taskSource.a(result.getData());
          return taskSource.a();
      }
      SnapshotsClient.b_2 data = result.getConflict();
      Snapshot current = data.c();
      Snapshot conflict = data.b();

      // Both sides are written to the download and conflict files, and the game is told, before
      // the resolve request is sent.
      saveSnapshotToFiles();
      FTTJNI.haveLoadedGoogleSavedGame(true, null);

      // Keeps current unless its U().I() value is smaller than conflict's. On a tie, current wins.
      Snapshot resolved = current;

      if ((current.U().I() < conflict.U().I())) {
          resolved = conflict;
      }

      com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>>
          snapshotHandler = com.google.android.gms.games.d_2
                  .c(activity, com.google.android.gms.auth.api.signin.a_2.a(activity))
                  .a(data.a(), resolved);

      final FTTGooglePlusManager fttManager = this;
      return snapshotHandler
                  .b(new com.google.android.gms.tasks.Continuation<SnapshotsClient.DataOrConflict<Snapshot>, com.google.android.gms.tasks.Task<Snapshot>>() {
                      @Override
                      public com.google.android.gms.tasks.Task<Snapshot> then(com.google.android.gms.tasks.Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception {
                          // The counter is a field, shared by the calls of one resolution. It allows
                          // nine re-resolutions, and the tenth increment fails the task with an
                          // exception.
                          fttManager.conflictRetries++;
						  if(fttManager.conflictRetries < 10) {
                              SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                              return resolveSnapshotConflict(result);
                          } else {
							  fttManager.conflictRetries = 0;
							  throw new Exception("Could not resolve snapshot conflicts");
                          }
                      }
                  }
          );
	}

	/**
	 * Does nothing until a 1004 result has set snapshotName. Until then SaveGame and DeleteGame
	 * cannot open a snapshot and so achieve nothing remote.
	 */
	public void loadSnapshot(String filename, boolean overwriteSet)
	{
		if (snapshotName == null || snapshotName.length()==0)
		{
			return;
		}
		new LoadGameTask(this, filename, overwriteSet).execute();
	}
    
    public void LoadScores(int rankingSetID, boolean lastDay, int lastDays)
    {
    }

	public void SubmitScore(int score, int rankingSetID)
	{
		if (LoggedIn())
		{
		}
	}

	public void UnlockAchievement(String achievementID)
	{
		if (LoggedIn())
			com.google.android.gms.games.d_2.a(activity,com.google.android.gms.auth.api.signin.a_2.a(activity)).unlock(achievementID);
	}

	/**
	 * Returns true only when the request was sent. While signed out it records the request and
	 * starts Login, and onSignInResult shows achievements once sign-in succeeds.
	 */
	public boolean ShowAchievements()
	{
		if (LoggedIn())
		{
			com.google.android.gms.tasks.Task<Intent> achievementIntentTask =
					com.google.android.gms.games.d_2.a(activity,com.google.android.gms.auth.api.signin.a_2.a(activity)).getAchievementsIntent();

			achievementIntentTask.a(new com.google.android.gms.tasks.OnSuccessListener<Intent>() {
				@Override
				public void onSuccess(Intent i) {
					try {
            			activity.startActivityForResult(i,1001);
					}
					catch (Exception e)
					{
						// could happen if this function gets called when we don't actually have a working activity
					}
				}
			});
			return true;
		}
		else
		{
			showAchievementsPending = true;
			Login();
		}
		return false;
	}

	public boolean ShowLeaderboards(int rankingSetID)
	{
		if (!LoggedIn())
		{
			// Held until onSignInResult calls this method again after sign-in.
			showLeaderboardPending = rankingSetID;
			Login();
		}
		return false;
	}

	/**
	 * With a pending conflict this resolves toward the local side without saving, instead of
	 * deleting. Otherwise it removes both local files, then deletes the open snapshot or opens one
	 * first.
	 */
	public void DeleteGame()
	{
		if (snapshotData != null)
		{
			ResolveConflict(true,false, "");
		}
		else
		{// let's delete all local files since there wasn't any snapshotData information
	  		// BUT FIRST, let's make sure they actually exist
			try 
			{
			 	File sFile = new File(downloadFilename);
			 	if(sFile.exists())
			 	{
			 		sFile.delete();
			 	}
			} 
			catch (Exception e)
			{
				DebugLog.error("GooglePlusManager","Exception deleting file mProfileFilenameDownloadBase, error = "+e.toString());
				e.printStackTrace();
			}
		
			try 
			{
			 	File sFile = new File(conflictFilename);
			 	if(sFile.exists())
			 	{
			 		sFile.delete();
			 	}
			} 
			catch (Exception e)
			{
				DebugLog.error("GooglePlusManager","Exception deleting file mProfileFilenameDownloadConflict, error = "+e.toString());
				e.printStackTrace();
			}

			// delete the open snapshot, or load it first if none is open
			if (!LoggedIn())
				return;
			if (snapshot != null){
				new DeleteGameTask(this).execute();
			} else {
				deleteAfterLoad = true;
				loadSnapshot(null,false);
			}
		}
	}

	/**
	 * Requires sign-in. Without conflict data it answers at once as if resolved: by saving, or by
	 * reporting the download or conflict file.
	 */
	public void ResolveConflict(boolean preferLocal, boolean saveAfterResolvingIfLocal, String filename)
	{
		if (!LoggedIn())
			return;

		// only go down with this path if we actually have conflict data
	  	if ((snapshotData != null) && (snapshotData.a() != null))
	  	{
			ResolveConflictTask task = new ResolveConflictTask(this, preferLocal,saveAfterResolvingIfLocal, filename);
			task.execute();
		}
		else
		{
			// let's make sure we don't keep trying to resolve things
	    	snapshotData = null;
	    	
	    	// if we don't actually have conflict information to resolve, then let's call back with faked
	    	// values as if we resolved the conflict
			if (saveAfterResolvingIfLocal)
				SaveGame(filename);
			else if (preferLocal)
		    	FTTJNI.haveLoadedGoogleSavedGame(false,downloadFilename);
			else
		    	FTTJNI.haveLoadedGoogleSavedGame(false,conflictFilename);
		}
	}

	public String GetGamerID()
	{
		if (player != null)
		{
			return player.getDisplayName();
		}
		return null;
	}

	public String GetOurID()
	{
		if (player != null)
			return player.c1();
		else
			return null;
	}

	public void Login()
	{
		signIn(true);
	}
	
	public void Logout()
	{
		if (!LoggedIn())
			return;

		com.google.android.gms.auth.api.signin.a_2.a(activity, GoogleSignInOptions.q).signOut().a(activity, new com.google.android.gms.tasks.OnCompleteListener<Void>() {
			@Override
			public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
				// player is cleared only when sign-out completes, so GetGamerID and GetOurID
				// return the old values until then.
				player = null;
				}
			});
	}

	public void RequestStoragePermission()
	{
		FTTMainActivity.instance.runOnUiThread(new Thread(new StoragePermissionRequest(2)));
	}

	/**
	 * Requires sign-in. Without an open snapshot it loads with overwrite set, and
	 * handleLoadedSnapshot then calls SaveGame again if the snapshot loads without conflict.
	 */
	public void SaveGame(String saveName)
	{
		if (!LoggedIn())
			return;

		if (snapshot == null)
		{
	    	DebugLog.debug("GooglePlusManager", "Snapshot not open so cannot save");

	    	loadSnapshot(saveName,true);
			return;
		}

		if (snapshot.e1() == null)
		{
			return;
		}

	    if (snapshot.U().s0() == null) {
		    throw new NullPointerException();
	    }

		com.google.android.gms.games.snapshot.b_2.a_2 metadataChangeBuilder = new com.google.android.gms.games.snapshot.b_2.a_2();
		metadataChangeBuilder.a(saveName);
		com.google.android.gms.games.snapshot.b_2 metadataChangeLocal = metadataChangeBuilder.a();

		new SaveGameTask(this, metadataChangeLocal, saveName).execute();
	}
}
