/*
 * Robolectric tests of the boot path. GameHarness launches MainActivity, and the count stored in
 * the private file BootAttempts decides how far the start degrades. Past the limit, the tests
 * follow the started intent into SafeModeActivity and drive its question-then-Confirm buttons.
 * Results are checked three ways: views and texts, files left in the application's files folder,
 * and engine calls looked up by name through GameHarness.calls. The counts pinned here are these:
 * a stored 2 skips Vulkan unless graphics option 2 asks for it, and a stored 3 opens safe mode and
 * resets the count to 0.
 */
package com.lannotro.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.LocalAccount;
import com.lannotro.ftt.FTTBootManager;
import com.lannotro.ftt.FTTGraphicsOptions;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.GameHarness;
import com.lannotro.ftt.GameInputView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * The Robolectric application; its files folder and content resolver back every file and
     * settings access in these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // A fixed ANDROID_ID gives the safe mode screen a known device line, checked as "Device
        // ID: device-1234".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1234");
    }

    /**
     * Writes the whole text as UTF-8 into the private files folder, the same folder the app reads
     * its counts and profile from. MODE_PRIVATE replaces any earlier file of that name rather than
     * appending.
     */
    private void write(String name, String text) throws IOException {
        try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Reads straight from getFilesDir(); Files.readAllBytes throws NoSuchFileException if nothing
     * wrote the file.
     */
    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    /** A start after three failed ones, then the safe mode screen it opens. */
    private SafeModeActivity safeModeScreen() throws IOException {
        // Three stored failures make the coming start one past the limit, so it routes to safe
        // mode instead of the game.
        write("BootAttempts", "3");
        MainActivity main = GameHarness.start().get();
        // getNextStartedActivity also removes the intent it returns from Robolectric's queue.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SafeModeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the captured intent, so any extras MainActivity put in it reach the screen;
        // setup() carries the activity through create, start and resume to visible.
        return Robolectric.buildActivity(SafeModeActivity.class, next).setup().get();
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheGameViewAndStartsTheEngine() {
        MainActivity activity = GameHarness.start().get();

        FrameLayout root = activity.findViewById(R.id.root);
        // On the harness's default device, the game's input view is the first child of the root
        // layout.
        assertTrue(root.getChildAt(0) instanceof GameInputView2);
        assertEquals(1, GameHarness.calls("onCreate").size());
        assertEquals(1, GameHarness.calls("onStart").size());
        // appResumed is expected exactly once, with no arguments.
        assertEquals(Arrays.asList("appResumed()"), GameHarness.calls("appResumed"));
    }

    @Test
    public void eachStartAddsOneToTheStoredBootCount() throws IOException {
        write("BootAttempts", "1");
        GameHarness.start();

        // A stored 1 becomes "2" on disk after one start, and a count this low leaves safeMode
        // false.
        assertEquals("2", read("BootAttempts"));
        assertFalse(FTTMainActivity.safeMode);
    }

    @Test
    public void aCountThatIsNotANumberCountsAsOne() throws IOException {
        // The trailing newline keeps "2\n" from being read as 2: the start writes "1", as if no
        // earlier count existed, instead of "3".
        write("BootAttempts", "2\n");
        GameHarness.start();

        assertEquals("1", read("BootAttempts"));
    }

    @Test
    public void afterTwoFailedStartsVulkanIsSkipped() throws IOException {
        GameHarness.vulkanDevice();
        write("BootAttempts", "2");
        MainActivity activity = GameHarness.start().get();

        // With 2 stored the start runs boot-failing. Even on a Vulkan-capable device, the root
        // then holds only the input view and initializeVulkanEarly is never called.
        assertTrue(FTTBootManager.bootFailing);
        FrameLayout root = activity.findViewById(R.id.root);
        assertEquals(1, root.getChildCount());
        assertTrue(root.getChildAt(0) instanceof GameInputView2);
        assertTrue(GameHarness.calls("initializeVulkanEarly").isEmpty());
    }

    @Test
    public void afterTwoFailedStartsVulkanStaysWhenTheGraphicsOptionAsksForIt() throws IOException {
        GameHarness.vulkanDevice();
        write("BootAttempts", "2");
        // The third value comes back as option 2, read by GetGraphicsOption(2, 0); a 3 there keeps
        // the Vulkan surface despite the failing boot.
        GameHarness.storeGraphicsOptions(0, 0, 3);
        MainActivity activity = GameHarness.start().get();

        FrameLayout root = activity.findViewById(R.id.root);
        assertTrue(root.getChildAt(0) instanceof PoolSurfaceView);
        assertEquals(3, FTTGraphicsOptions.GetGraphicsOption(2, 0));
    }

    @Test
    public void afterThreeFailedStartsSafeModeOpensAndResetsTheCount() throws IOException {
        SafeModeActivity safeMode = safeModeScreen();

        // Opening safe mode sets the static flag and writes "0", so the next start counts afresh.
        assertTrue(FTTMainActivity.safeMode);
        assertEquals("0", read("BootAttempts"));
        assertEquals("Device ID: device-1234", text(safeMode, R.id.deviceID));
    }

    @Test
    public void withoutGles3SafeModeSaysGles3IsRequired() {
        GameHarness.newProcess();
        GameHarness.glesVersion(0x20000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        SafeModeActivity safeMode = Robolectric.buildActivity(SafeModeActivity.class, next).setup().get();
        assertEquals(safeMode.getString(R.string.gles3_required), text(safeMode, R.id.textResult));
        // This screen variant has no device id line, unlike the one reached through the boot
        // count.
        assertNull(safeMode.findViewById(R.id.deviceID));
    }

    @Test
    public void eachQuestionAsksForConfirmationAndCancelGoesBack() throws IOException {
        SafeModeActivity safeMode = safeModeScreen();

        // Each question swaps in its confirm text; Cancel brings back the main panel, seen by
        // deviceID being found again.
        safeMode.SendProfileQuestion(null);
        assertEquals("Are you sure you want to send us your profile Data?", text(safeMode, R.id.confirmText));
        safeMode.Cancel(null);
        assertNotNull(safeMode.findViewById(R.id.deviceID));

        safeMode.ExitSafeModeQuestion(null);
        assertEquals("Are you sure you want to exit safe mode?", text(safeMode, R.id.confirmText));
    }

    @Test
    public void sendProfileMailsTheZippedProfile() throws IOException {
        SafeModeActivity safeMode = safeModeScreen();
        // Written after safe mode opened; the test expects the zip built at Confirm to include it.
        write("profile.dat", "saved game");

        safeMode.SendProfileQuestion(null);
        safeMode.Confirm(null);

        assertEquals("Profile send attempted", text(safeMode, R.id.textResult));
        Intent chooser = shadowOf(safeMode).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider maps the files folder to "files", so the attachment is
        // filesDir/Attachments/profile_data.dat, holding zip data despite the .dat name.
        assertEquals("content://com.lannotro.pool.licencefileprovider/files/Attachments/profile_data.dat", uri.toString());
        // Reading back through the content resolver goes through the provider's openFile; the
        // first zip entry must be profile.dat with its saved text.
        try (InputStream in = safeMode.getContentResolver().openInputStream(uri);
             ZipInputStream zip = new ZipInputStream(in)) {
            assertEquals("profile.dat", zip.getNextEntry().getName());
            assertEquals("saved game", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void sendProfileWithoutAProfileSendsAnEmptyZip() throws IOException {
        SafeModeActivity safeMode = safeModeScreen();

        safeMode.SendProfileQuestion(null);
        safeMode.Confirm(null);

        Intent send = shadowOf(safeMode).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (ZipInputStream zip = new ZipInputStream(safeMode.getContentResolver().openInputStream(uri))) {
            // With no profile.dat the attachment still exists, but getNextEntry returns null at
            // once.
            assertNull(zip.getNextEntry());
        }
    }

    @Test
    public void resetProfileDeletesTheStoredFilesAndLogsOutOfFacebook() throws IOException {
        SafeModeActivity safeMode = safeModeScreen();
        write("profile.dat", "saved game");
        // Signing in gives a current access token, so the reset can be seen clearing it.
        LocalAccount.signIn(Collections.singletonList("public_profile"));

        safeMode.ResetProfileQuestion(null);
        safeMode.Confirm(null);

        assertEquals("Profile Reset", text(safeMode, R.id.textResult));
        // Every file is gone, including BootAttempts, which holds "0" since safe mode opened.
        assertEquals(0, app.getFilesDir().listFiles().length);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void resetGraphicsOptionsDeletesTheSavedOptions() throws IOException {
        // Stored before the start so the saved file exists when safe mode resets it; afterwards
        // options 0 and 1 read as 0 again.
        GameHarness.storeGraphicsOptions(2, 3, 1);
        SafeModeActivity safeMode = safeModeScreen();

        safeMode.ResetGfxOptQuestion(null);
        safeMode.Confirm(null);

        assertEquals("Graphics options reset", text(safeMode, R.id.textResult));
        assertFalse(new File(app.getFilesDir(), "GraphicsOptions.bin").exists());
        assertEquals(0, FTTGraphicsOptions.GetGraphicsOption(0, 0));
        assertEquals(0, FTTGraphicsOptions.GetGraphicsOption(1, 0));
    }

    @Test
    public void deleteHighlightsDeletesOnlyHighlightsAndReplays() throws IOException {
        SafeModeActivity safeMode = safeModeScreen();
        // One file per extension: .hl and .rep must go, .dat must stay.
        write("shot1.hl", "h");
        write("match.rep", "r");
        write("profile.dat", "p");

        safeMode.DeleteHighlightsQuestion(null);
        safeMode.Confirm(null);

        assertEquals("Highlights deleted", text(safeMode, R.id.textResult));
        assertTrue(new File(app.getFilesDir(), "profile.dat").exists());
        assertFalse(new File(app.getFilesDir(), "shot1.hl").exists());
        assertFalse(new File(app.getFilesDir(), "match.rep").exists());
    }

    @Test
    public void exitSafeModeTellsTheEngineAndCloses() throws IOException {
        SafeModeActivity safeMode = safeModeScreen();

        safeMode.ExitSafeModeQuestion(null);
        safeMode.Confirm(null);

        // Exiting calls the engine once, clears the static flag and finishes the activity.
        assertEquals(1, GameHarness.calls("SafeModeExitSafeMode").size());
        assertFalse(FTTMainActivity.safeMode);
        assertTrue(safeMode.isFinishing());
    }

    @Test
    public void openedFromANotificationTellsTheEngine() {
        GameHarness.newProcess();
        // The body is empty, so the callback takes "default" as its text, giving (7, Lucky pot,
        // Spin now).
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", true)
                .putExtra("ID", "7").putExtra("title", "Lucky pot").putExtra("body", "").putExtra("default", "Spin now");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();

        // newIntent delivers a second notification to the running activity; its body is not empty,
        // so the body is the text, giving (8, Energy, Full).
        controller.newIntent(new Intent().putExtra("fromNotification", true).putExtra("ID", "8")
                .putExtra("title", "Energy").putExtra("body", "Full"));

        assertEquals(Arrays.asList("NotificationAppLaunchedCB(7, Lucky pot, Spin now)",
                "NotificationAppLaunchedCB(8, Energy, Full)"), GameHarness.calls("NotificationAppLaunchedCB"));
    }
}
