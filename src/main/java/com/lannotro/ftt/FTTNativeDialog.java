/*
 * Builds an alert that the engine asks for and reports the pressed button back through FTTJNI. The
 * static activity must be set before ShowNativeDialog is called, because both the thread hop and
 * the builder use it.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the engine's dialogs. The OK button reports index 0 and the cancel button index 1
 * through FTTJNI.NativeDialogButton; without a cancel label there is only OK.
 */
public class FTTNativeDialog {
	static Activity activity;

	public void ShowNativeDialog(final String title, final String message, final String okButtonLabel, final String cancelButtonLabel, final String ID) {
		// The dialog must be built on the UI thread, so the work is posted there. The call returns
		// before the dialog appears, and the answer arrives later through the button callbacks.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				builder.setMessage(message);
				// Back and outside taps cannot dismiss the dialog, so it ends only through a
				// button and the engine always gets an index.
				builder.setCancelable(false);
				builder.setPositiveButton(okButtonLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FTTJNI.NativeDialogButton(0);
					}
				});
				// A null label and an empty label both count as no cancel button, so only index 0
				// can come back.
				if (cancelButtonLabel != null && cancelButtonLabel.length() > 0) {
					builder.setNegativeButton(cancelButtonLabel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							FTTJNI.NativeDialogButton(1);
						}
					});
				}
				builder.show();
			}
		});
	}
}
