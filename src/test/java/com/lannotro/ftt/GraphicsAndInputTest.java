/*
 * Robolectric tests that drive the game's Android layer and check what reaches the engine. The
 * areas covered are graphics options kept in GraphicsOptions.bin, the restart that some option
 * changes trigger, GL and Vulkan rendering callbacks, EGL config choice, and touch, gamepad and
 * rotation-sensor input. Each test starts the game through GameHarness and then checks either
 * option values read back from FTTGraphicsOptions and FTTDeviceManager, or the engine calls
 * recorded by name. The FakeEgl and Config pair lets EglConfigChooser run against fixed attribute
 * rows instead of a real display.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lannotro.pool.MainActivity;
import com.lannotro.pool.PoolSurfaceView;
import com.lannotro.pool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowSensor;

import java.io.DataInputStream;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

@RunWith(RobolectricTestRunner.class)
public class GraphicsAndInputTest {
    /**
     * The same Application the started game runs in, so the files and system services looked up
     * here are the ones the game used.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the options file back as four big-endian ints, the layout the assertions below expect;
     * a shorter file ends in an EOFException and fails the test.
     */
    private int[] storedGraphicsOptions() throws IOException {
        try (DataInputStream in = new DataInputStream(app.openFileInput("GraphicsOptions.bin"))) {
            return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        }
    }

    @Test
    public void optionsAreReadClampedAndAppliedWithoutARestart() throws IOException {
        // Out-of-range values are written before start and read back as 3, 0 and 4, so loading
        // pulls 7 down, -2 up to 0 and 9 down.
        GameHarness.storeGraphicsOptions(7, -2, 9);
        GameHarness.start();
        assertEquals(Arrays.asList(3, 0, 4), Arrays.asList(FTTGraphicsOptions.GetGraphicsOption(0, 0),
                FTTGraphicsOptions.GetGraphicsOption(1, 0), FTTGraphicsOptions.GetGraphicsOption(2, 0)));

        // From the loaded 3, 0, 4, changing only the first option to 2 needs no restart, but also
        // moving the second option from 0 to 1 does.
        assertFalse(FTTGraphicsOptions.SettingsNeedReboot(2, 0, 4));
        assertTrue(FTTGraphicsOptions.SettingsNeedReboot(2, 1, 4));
        // A change that needs no restart takes effect in memory at once and is also written to the
        // file.
        FTTGraphicsOptions.ApplySettings(2, 0, 4);
        assertEquals(2, FTTGraphicsOptions.GetGraphicsOption(0, 0));
        // The file holds a leading 0 followed by the three applied values.
        assertTrue(Arrays.equals(new int[] {0, 2, 0, 4}, storedGraphicsOptions()));

        // VerifySetup stays false right after start and turns true only once each option is set
        // through SetGraphicsOption(option, 1, 0) and every slot up to its count (3, 5 and 4) is
        // marked available.
        assertFalse(FTTGraphicsOptions.VerifySetup());
        int[] choices = {3, 5, 4};
        for (int option = 0; option < 3; option++) {
            FTTGraphicsOptions.SetGraphicsOption(option, 1, 0);
            for (int slot = 0; slot < choices[option]; slot++) {
                FTTGraphicsOptions.SetOptionAvailability(option, slot, true);
            }
        }
        assertTrue(FTTGraphicsOptions.VerifySetup());
    }

    @Test
    public void aChangeThatNeedsARestartSchedulesTheGameAndExits() throws IOException {
        GameHarness.start();
        final List<Integer> exits = new ArrayList<Integer>();
        // The current manager is kept so the finally block can restore it; otherwise later tests
        // in the same JVM would keep running under the intercepting one.
        SecurityManager before = System.getSecurityManager();
        // Allows every permission, including putting the old manager back, but records any exit
        // status and throws, so System.exit cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("the test's process stays");
            }
        });
        try {
            // Moving the second option from 0 to 2 needs a restart. Nothing here catches the
            // SecurityException from checkExit, so the test passes only if it does not leave
            // ApplySettings.
            FTTGraphicsOptions.ApplySettings(0, 2, 0);
        } finally {
            System.setSecurityManager(before);
        }

        assertEquals(Collections.singletonList(0), exits);
        // The new values are written before the exit: the leading 0, then 0, 2 and 0.
        assertTrue(Arrays.equals(new int[] {0, 0, 2, 0}, storedGraphicsOptions()));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart is an alarm whose PendingIntent, unwrapped through the shadows, opens
        // MainActivity again.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void theGlRendererGivesTheEngineItsSizeAndStepsIt() {
        MainActivity activity = GameHarness.start().get();

        // The GL10 argument is passed as null, so the renderer has to manage without it; 800 by
        // 480 must reach SetScreen exactly once.
        activity.surfaceCallbacks.onSurfaceChanged(null, 800, 480);
        activity.surfaceCallbacks.onDrawFrame(null);
        activity.surfaceCallbacks.onDrawFrame(null);

        // Each onDrawFrame is expected to produce one engine step, so two frames give two step
        // calls.
        assertEquals(Collections.singletonList("SetScreen(800, 480)"), GameHarness.calls("SetScreen"));
        assertEquals(2, GameHarness.calls("step").size());
    }

    /**
     * An EGL with the configs given, each {red, green, blue, alpha, depth, stencil}. (The
     * platform's EGL needs native code that Robolectric lacks, so contexts cannot be made here.)
     */
    private static class FakeEgl implements EGL10 {
        /**
         * Rows returned when the request's first attribute value is 64; any other request gets
         * es2Configs. Each row is {red, green, blue, alpha, depth, stencil}.
         */
        private final int[][] es3Configs;
        private final int[][] es2Configs;

        FakeEgl(int[][] es3Configs, int[][] es2Configs) {
            this.es3Configs = es3Configs;
            this.es2Configs = es2Configs;
        }

        /**
         * The reported count is always the full row count, whatever size is given. out is filled
         * only when non-null, so a count-only call with a null array works; an array shorter than
         * the row list would overflow.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] out, int size, int[] count) {
            int[][] configs = attribs[1] == 64 ? es3Configs : es2Configs;
            count[0] = configs.length;
            for (int i = 0; out != null && i < configs.length; i++) {
                out[i] = new Config(configs[i]);
            }
            return true;
        }

        /**
         * The attribute name is mapped to its index in the row. An attribute outside the six gives
         * -1 and an ArrayIndexOutOfBoundsException, and the config must be a Config made by
         * eglChooseConfig.
         */
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            List<Integer> names = Arrays.asList(EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
                    EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE);
            value[0] = ((Config) config).attributes[names.indexOf(attribute)];
            return true;
        }

        /**
         * The remaining calls do nothing and return null or false, so the chooser under test may
         * only rely on eglChooseConfig, eglGetConfigAttrib and eglGetError, which always reports
         * success.
         */
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { return false; }
        public EGLContext eglGetCurrentContext() { return null; }
        public EGLDisplay eglGetCurrentDisplay() { return null; }
        public EGLSurface eglGetCurrentSurface(int r) { return null; }
        public EGLDisplay eglGetDisplay(Object n) { return null; }
        public int eglGetError() { return EGL10.EGL_SUCCESS; }
        public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
        public String eglQueryString(EGLDisplay d, int n) { return null; }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
        public boolean eglTerminate(EGLDisplay d) { return false; }
        public boolean eglWaitGL() { return false; }
        public boolean eglWaitNative(int e, Object b) { return false; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
        public boolean eglReleaseThread() { return false; }
    }

    /**
     * Keeps the row it was built from, so a test can tell which row the chooser returned.
     */
    private static class Config extends EGLConfig {
        final int[] attributes;

        Config(int[] attributes) {
            this.attributes = attributes;
        }
    }

    @Test
    public void theConfigChooserPrefersEs3AndTheBestScoringConfig() {
        // The game is started first so the graphics options the chooser updates exist.
        GameHarness.start();
        // Three ES3 rows and no ES2 rows.
        EGL10 egl = new FakeEgl(new int[][] {{8, 8, 8, 8, 24, 8}, {5, 6, 5, 0, 24, 8}, {8, 8, 8, 0, 16, 0}}, new int[0][]);

        Config chosen = (Config) new EglConfigChooser().chooseConfig(egl, null);

        // The 5-6-5 row with 24-bit depth and 8-bit stencil is expected to win over both 8-bit
        // colour rows.
        assertTrue(Arrays.equals(new int[] {5, 6, 5, 0, 24, 8}, chosen.attributes));
        assertTrue(EglConfigChooser.isEs3Enabled());
        // Choosing an ES3 config sets option 2 to 2 and makes slot 2 of that option available.
        assertEquals(2, FTTGraphicsOptions.GetGraphicsOption(2, 1));
        assertTrue(FTTGraphicsOptions.GetOptionAvailability(2, 2));
    }

    @Test
    public void withoutEs3TheChooserFallsBackToEs2OnlyWhereEs2IsAllowed() {
        GameHarness.start();
        // No ES3 rows, so only the single ES2 row can be chosen.
        EGL10 egl = new FakeEgl(new int[0][], new int[][] {{5, 6, 5, 0, 16, 0}});

        // Slot 1 of option 2 is not available by default, so the ES2 fallback is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new EglConfigChooser().chooseConfig(egl, null));

        // Once slot 1 is allowed, the same input succeeds: ES3 is off, option 2 is set to 1 and
        // slot 2 is made unavailable.
        FTTGraphicsOptions.SetOptionAvailability(2, 1, true);
        new EglConfigChooser().chooseConfig(egl, null);
        assertFalse(EglConfigChooser.isEs3Enabled());
        assertEquals(1, FTTGraphicsOptions.GetGraphicsOption(2, 1));
        assertFalse(FTTGraphicsOptions.GetOptionAvailability(2, 2));
    }

    @Test
    public void onAVulkanDeviceTheVulkanViewDrivesTheEngineUntilPaused() throws Exception {
        // Marked as a Vulkan device before start, the activity puts a PoolSurfaceView as the root
        // layout's only child.
        GameHarness.vulkanDevice();
        ActivityController<MainActivity> controller = GameHarness.start();
        FrameLayout root = controller.get().findViewById(R.id.root);
        PoolSurfaceView view = (PoolSurfaceView) root.getChildAt(0);
        assertEquals(1, root.getChildCount());

        // The holder callbacks are invoked directly, in the order the platform uses: created
        // first, then changed with the 800 by 480 size.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 800, 480);
        // Steps run off the test thread, so the test waits for more than two of them instead of
        // counting at once.
        GameHarness.await(() -> GameHarness.calls("step").size() > 2);
        controller.pause();
        int steps = GameHarness.calls("step").size();
        // The 50 ms gap gives a still-running loop the chance to step again, which the next
        // assertion would catch.
        Thread.sleep(50);

        assertEquals("no step once paused", steps, GameHarness.calls("step").size());
        // Acquired minus lost stays at 1, so pausing stops stepping but keeps the surface.
        assertEquals(1, GameHarness.calls("onVulkanSurfaceAcquired").size() - GameHarness.calls("onVulkanSurfaceLost").size());
        // The engine first gets a 0 by 0 screen, then the real size from surfaceChanged.
        assertEquals(Arrays.asList("SetScreen(0, 0)", "SetScreen(800, 480)"), GameHarness.calls("SetScreen"));

        // Detaching the view and then destroying its surface brings acquired and lost back into
        // balance.
        root.removeView(view);
        view.surfaceDestroyed(view.getHolder());
        assertEquals("detached, the surface is lost", 0, GameHarness.calls("onVulkanSurfaceAcquired").size() - GameHarness.calls("onVulkanSurfaceLost").size());
    }

    @Test
    public void touchesReachTheEnginePerPointer() {
        MainActivity activity = GameHarness.start().get();
        // Pointer ids 0 and 3 differ from their indices 0 and 1, so the assertions can tell id
        // from index.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 3;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 20;
        coords[1].x = 30;
        coords[1].y = 40;

        // ACTION_DOWN with a pointer count of 1 reports only the first pointer, with action 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // The pointer index 1 sits in the index bits; AddTouch gets the masked action 5 and only
        // that pointer, id 3.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // ACTION_MOVE with two pointers reports every pointer, each with action 2.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        // Each entry reads as x, y, action, then pointer id.
        assertEquals(Arrays.asList("AddTouch(10, 20, 0, 0)", "AddTouch(30, 40, 5, 3)", "AddTouch(10, 20, 2, 0)",
                "AddTouch(30, 40, 2, 3)"), GameHarness.calls("AddTouch"));
    }

    @Test
    public void gamepadButtonsAndTheStickReachTheGameViewThroughTheWindow() {
        MainActivity activity = GameHarness.start().get();

        // Buttons form a bitmask: A sets 1 and DPAD_LEFT adds 1 << 30; each release clears only
        // its own bit.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(1, FTTDeviceManager.GetControllerButtons());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(1 | 1 << 30, FTTDeviceManager.GetControllerButtons());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(1 << 30, FTTDeviceManager.GetControllerButtons());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // MEDIA_PLAY leaves the mask at 0 after both releases, so keys outside the gamepad set are
        // ignored.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        assertEquals("a media key is no gamepad button", 0, FTTDeviceManager.GetControllerButtons());

        // A joystick device with id 7 and an X range of -1 to 1, matching the device id given to
        // the event below.
        InputDevice pad = new InputDevice.Builder().setId(7).setName("pad").setSources(InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -0.25f);
        // The joystick source and device id 7 let the game treat this as stick input; the pad is
        // then attached through the shadow so the event's device can be looked up.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 7, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        ((ShadowInputEvent) Shadow.extract(stick)).setDevice(pad);

        // The event is consumed, and both axis values are passed on unchanged.
        assertTrue(activity.dispatchGenericMotionEvent(stick));
        assertEquals(0.5f, FTTDeviceManager.GetControllerAxisX(), 0);
        assertEquals(-0.25f, FTTDeviceManager.GetControllerAxisY(), 0);
    }

    @Test
    public void theRotationVectorOrientsTheWorldWhileTheGameIsInFront() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered before start, so the game finds it when it subscribes.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        ActivityController<MainActivity> controller = GameHarness.start();

        // Rotation vector {0, 0, 0, 1} means no rotation, so the engine is expected to get the 3
        // by 3 identity matrix in row order.
        shadowOf(sensors).sendSensorEventToListeners(new SensorEvent(rotation, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0,
                new float[] {0, 0, 0, 1}));
        controller.pause();

        assertEquals(Collections.singletonList("worldOriUpdated(1, 0, 0, 0, 1, 0, 0, 0, 1)"), GameHarness.calls("worldOriUpdated"));
        // Pausing unregisters the listener, so no further sensor events reach the game.
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
