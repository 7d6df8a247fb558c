/*
 * Drives the game's engine-facing helpers on a started MainActivity: keyboard text fields,
 * clipboard and settings storage, file management, device facts and native dialogs. Setup puts a
 * known Android ID and a battery broadcast of 45 out of 100 in place before the game starts, so
 * device queries have fixed answers. Text fields are addressed by the ids AddTextfield returns,
 * and their views are reached through the activity's content frame. Dialog button presses reach
 * the engine as calls, which are read back through GameHarness.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lannotro.pool.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void startGame() {
        // Both values are in place before the game starts, because deviceFacts expects them
        // without reinitialising. The battery intent is sticky, so a later registration still
        // receives it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1234");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        activity = GameHarness.start().get();
    }

    /** The newest text field's editor, as added to the screen. */
    private EditText newestEditor() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on each new text field being added last to the content frame.
        return (EditText) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void aTextFieldHoldsTextUpToItsMaximumAndIsPlacedFromTheViewport() {
        int id = FTTKeyboard.AddTextfield(false);
        EditText editor = newestEditor();

        // GetTextLength counts the eight characters of Player 1.
        FTTKeyboard.SetText(id, "Player 1");
        assertEquals("Player 1", FTTKeyboard.GetText(id));
        assertEquals(8, FTTKeyboard.GetTextLength(id));
        // Once a maximum of 4 is set, longer text is cut to its first four characters.
        FTTKeyboard.SetMaximumCharacters(id, 4);
        FTTKeyboard.SetText(id, "Player 2");
        assertEquals("Play", FTTKeyboard.GetText(id));

        // Each expected value is half the one passed in: 100 gives 50, 200 gives 100, 300 gives
        // 150 and 60 gives 30. So with this 640 by 940 viewport, positions and sizes are scaled by
        // 0.5 into view coordinates.
        FTTMainActivity.SetViewport(640, 940);
        FTTKeyboard.SetTextFieldPosition(id, 100, 200, 300, 60);
        assertEquals(50, editor.getX(), 0.01);
        assertEquals(100, editor.getY(), 0.01);
        assertEquals(150, editor.getLayoutParams().width);
        assertEquals(30, editor.getLayoutParams().height);

        // Enabling shows and focuses the field. Disabling with the second flag set hides it and
        // leaves no text, so GetText returns null and the length is 0.
        FTTKeyboard.EnableTextfield(id, true, false);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertTrue(editor.hasFocus());
        FTTKeyboard.EnableTextfield(id, false, true);
        assertEquals(View.GONE, editor.getVisibility());
        assertNull(FTTKeyboard.GetText(id));
        assertEquals(0, FTTKeyboard.GetTextLength(id));
    }

    @Test
    public void typedTextKeepsOnlyLettersDigitsAndSpacesUnlessTheFieldTakesRawInput() {
        int id = FTTKeyboard.AddTextfield(false);
        EditText editor = newestEditor();
        int rawId = FTTKeyboard.AddTextfield(true);
        EditText rawEditor = newestEditor();

        // On the filtered field, the hyphen, é and ! are dropped while the spaces stay, leaving
        // two spaces side by side. A commit with nothing left after filtering returns false. The
        // raw field keeps every character.
        assertTrue(editor.onCreateInputConnection(new EditorInfo()).commitText("Ann-Lee é 9!", 1));
        assertFalse(editor.onCreateInputConnection(new EditorInfo()).commitText("-!", 1));
        assertTrue(rawEditor.onCreateInputConnection(new EditorInfo()).commitText("é!", 1));

        assertEquals("AnnLee  9", FTTKeyboard.GetText(id));
        assertEquals("é!", FTTKeyboard.GetText(rawId));
    }

    @Test
    public void theKeyboardShowsHidesAndToggles() {
        int id = FTTKeyboard.AddTextfield(true);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Toggling alternates the soft keyboard. While it is hidden, the field is INVISIBLE rather
        // than GONE.
        FTTKeyboard.ShowKeyboard(id);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        FTTKeyboard.ToggleKeyboard(id);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(View.INVISIBLE, newestEditor().getVisibility());
        FTTKeyboard.ToggleKeyboard(id);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertFalse("the visible frame is not covered", FTTKeyboard.Visible());
    }

    @Test
    public void clipboardAndSettingsKeepWhatWasStored() {
        // The clipboard starts empty, so getText is null, yet getPngData still returns an object.
        assertNull(FTTClipboardMngr.getText());
        FTTClipboardMngr.setText("table 7");
        assertEquals("table 7", FTTClipboardMngr.getText());
        assertNotNull(FTTClipboardMngr.getPngData());

        // A missing setting reads as an empty string. Values are kept per setting name, so
        // switching names hides the stored value.
        assertEquals("", FTTKCStorage.LoadSetting("volume"));
        FTTKCStorage.SaveSetting("volume", "80");
        assertEquals("80", FTTKCStorage.LoadSetting("volume"));
        FTTKCStorage.SetSettingName("OtherSettings");
        assertEquals("", FTTKCStorage.LoadSetting("volume"));
        // The name is set back because it is kept through static calls and is not reset by
        // GameHarness, so it would otherwise carry into later tests.
        FTTKCStorage.SetSettingName("MySettings");
    }

    @Test
    public void filesAreListedByExtensionAndDeletedByMask() throws IOException {
        File dir = FTTFileManager.getStorageDirectory(app);
        // createNewFile returns false when a name already exists, so the directory must start
        // without these files.
        for (String name : new String[] {"save1.dat", "save2.dat", "notes.txt", "a.hl", "b.hl", "replay.rpl"}) {
            assertTrue(new File(dir, name).createNewFile());
        }

        // Two of the six names end in .hl, so index 2 is past the last match and returns an empty
        // string.
        assertEquals(2, FTTFileManager.GetFilesWithExtension(".hl"));
        assertTrue(FTTFileManager.GetFileNameWithExtension(".hl", 0).endsWith(".hl"));
        assertEquals("", FTTFileManager.GetFileNameWithExtension(".hl", 2));

        // Masks use * as a wildcard. save*.dat removes both saves but keeps notes.txt, and replay*
        // removes the replay. A plain name removes just that file, and an empty mask removes every
        // file that remains.
        FTTFileManager.DeleteFilesWithMask("save*.dat");
        assertFalse(new File(dir, "save1.dat").exists());
        assertTrue(new File(dir, "notes.txt").exists());
        FTTFileManager.DeleteFilesWithMask("replay*");
        assertFalse(new File(dir, "replay.rpl").exists());
        FTTFileManager.DeleteFilesWithMask("a.hl");
        assertEquals(Collections.singletonList("b.hl"), Arrays.asList(dir.list((d, n) -> n.endsWith(".hl"))));
        FTTFileManager.DeleteFilesWithMask("");
        assertEquals(0, dir.list().length);
    }

    @Test
    public void deviceFacts() {
        assertEquals("device-1234", FTTDeviceManager.GetDeviceID());
        assertEquals("en", FTTDeviceManager.GetLanguage());
        assertEquals("US", FTTDeviceManager.GetCountryCode());
        assertEquals("USD", FTTDeviceManager.GetCurrencyCode());
        // The level is the broadcast's 45 divided by its scale of 100.
        assertEquals(0.45f, FTTDeviceManager.GetDeviceBatteryLevel(), 1e-6);
        assertTrue(FTTDeviceManager.GetDeviceDiagonalSizeMM() > 0);
        // No insets are reported, so all four sides are zero.
        assertArrayEquals(new int[4], FTTDeviceManager.GetSafeAreaInsets());
        assertFalse(FTTDeviceManager.IsStoreVersion());
        assertFalse(FTTDeviceManager.RunsAndroidGo());
        assertTrue(FTTDeviceManager.IsAppInstalled("com.lannotro.pool"));
        assertFalse(FTTDeviceManager.IsAppInstalled("com.example.absent"));
        assertTrue(FTTDeviceManager.GetInternetConnectivity() > 0);

        // A value read from the settings provider is never the same object as a constant.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, new String("9774d56d682e549c"));
        // The phone's device ID is set after the game has started. Only the initialise call below
        // reads both sources again, so without it the old ID would still be returned.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        FTTDeviceManager.initialise(activity);
        assertEquals("the shared Android ID gives way to the phone's", "358240051111110", FTTDeviceManager.GetDeviceID());
    }

    @Test
    public void aNativeDialogReportsThePressedButton() {
        ((FTTNativeDialog) FTTMainActivity.GetNativeDialog()).ShowNativeDialog("Leave?", "Leave the match?", "Yes", "No", "quit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(dialog).getTitle());
        assertEquals("Leave the match?", shadowOf(dialog).getMessage());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ((FTTNativeDialog) FTTMainActivity.GetNativeDialog()).ShowNativeDialog("Saved", "Profile saved", "OK", "", "saved");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Button presses reach the engine through the main looper, so it is drained before the
        // calls are read, in the order they were pressed.
        GameHarness.idle();
        assertEquals(Arrays.asList("NativeDialogButton(1)", "NativeDialogButton(0)"), GameHarness.calls("NativeDialogButton"));
    }
}
