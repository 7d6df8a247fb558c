package com.lannotro.ftt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.facebook.LocalAccount;
import com.lannotro.pool.MainActivity;
import com.unity3d.ads.UnityAds;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import enginestub.EngineCalls;

/**
 * Starts the game as a new process would: Robolectric keeps one JVM, so the static state a
 * process restart clears is cleared here, and the simulated device reports GLES 3 unless a test
 * says otherwise.
 */
public final class GameHarness {
    private GameHarness() {}

    public static void newProcess() {
        // Detached so that a previous start's listener is not left registered alongside the new
        // one.
        if (FTTMainActivity.adSupport != null) {
            UnityAds.removeListener(FTTMainActivity.adSupport);
        }
        LocalAccount.signOut();
        FTTMainActivity.appRunning = false;
        FTTMainActivity.resumed = false;
        FTTMainActivity.safeMode = false;
        FTTBootManager.bootFailing = false;
        FTTGraphicsOptions.graphicsOptions.clear();
        FTTGraphicsOptions.optionAvailability.clear();
        FTTIAP.helper = null;
        FTTIAP.inventory = null;
        // Every reset down to EngineCalls.clear undoes a previous start, so any new static the
        // game keeps between starts needs a reset here as well.
        FTTIAP.status = FTTIAP.IapStatus.EAIAP_NONE;
        FTTPushNotifications.setToken(null);
        InAppBillingService.reset();
        EngineCalls.clear();
        // 0x30000 puts major version 3 in the upper 16 bits and minor version 0 in the lower 16,
        // the format reqGlEsVersion uses.
        glesVersion(0x30000);
    }

    public static void glesVersion(int reqGlEsVersion) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = reqGlEsVersion;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
    }

    /** The device reports Vulkan hardware. */
    public static void vulkanDevice() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, true);
    }

    /** Saves GraphicsOptions.bin as the game writes it: version 0, then the options. */
    public static void storeGraphicsOptions(int... options) throws IOException {
        try (DataOutputStream out = new DataOutputStream(
                RuntimeEnvironment.getApplication().openFileOutput("GraphicsOptions.bin", Context.MODE_PRIVATE))) {
            out.writeInt(0);
            for (int option : options) {
                out.writeInt(option);
            }
        }
    }

    /** A new process, then MainActivity created, started and resumed. */
    public static ActivityController<MainActivity> start() {
        newProcess();
        // setup creates, starts and resumes the activity and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on another thread. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Allows ten seconds at most. Each round sleeps 5 ms so other threads can progress, then
        // runs the pending main-looper work the condition may depend on.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idle();
        }
    }

    /** The engine calls received, of the named methods. */
    public static List<String> calls(String... names) {
        List<String> found = new ArrayList<String>();
        for (String call : EngineCalls.all()) {
            for (String name : names) {
                // Matching the name together with its opening parenthesis keeps one method from
                // matching another whose name begins with it. Results keep the order that
                // EngineCalls.all gives.
                if (call.startsWith(name + "(")) {
                    found.add(call);
                }
            }
        }
        return found;
    }
}
