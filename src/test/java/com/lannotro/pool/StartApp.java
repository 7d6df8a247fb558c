/*
 * Launches the main activity through GameHarness and only prints a report, asserting nothing. The
 * report holds the view tree under android.R.id.content as an indented outline, the message of the
 * newest alert dialog, the class of the next activity the main one asked to start, and every
 * recorded engine call in order.
 */
package com.lannotro.pool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannotro.ftt.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import enginestub.EngineCalls;

/**
 * The README's start: launches MainActivity in Robolectric (create, start, resume) on a device
 * with GLES 3 and prints what the screen shows and the calls the engine received.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Activity activity = GameHarness.start().get();
        StringBuilder out = new StringBuilder("\n== Screen of " + activity.getClass().getSimpleName() + "\n");
        describe(activity.findViewById(android.R.id.content), "", out);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        out.append("== Dialog: ").append(dialog == null ? "none" : shadowOf(dialog).getMessage()).append('\n');
        // peekNextStartedActivity leaves the intent in Robolectric's queue, unlike
        // getNextStartedActivity, which removes it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        out.append("== Activity started: ").append(next == null ? "none" : next.getComponent().getClassName()).append('\n');
        out.append("== Engine calls\n");
        for (String call : EngineCalls.all()) {
            out.append("  ").append(call).append('\n');
        }
        System.out.println(out);
    }

    /**
     * Writes one line per view: the class name, then the resource entry name if the view has an
     * id, then the quoted text for a TextView. It recurses into children two spaces deeper, so a
     * FrameLayout holding one TextView prints as two lines, the second indented. An id with no
     * resource entry makes getResourceEntryName throw.
     */
    private static void describe(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            out.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
