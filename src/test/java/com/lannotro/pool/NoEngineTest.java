/*
 * Checks that, without the engine library, starting MainActivity only shows a dialog asking for an
 * install from Google Play, and builds no game layout.
 */
package com.lannotro.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs in a JVM where libPool cannot be found (see the pom's no-engine execution). */
@RunWith(RobolectricTestRunner.class)
public class NoEngineTest {
    @Test
    public void withoutTheEngineTheStartAsksToInstallFromGooglePlay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The message must match the string resource exactly; no root view and no started activity
        // show that startup stopped at the dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.install_from_google_play), shadowOf(dialog).getMessage());
        assertNull(activity.findViewById(R.id.root));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
