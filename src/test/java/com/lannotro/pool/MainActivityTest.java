package com.lannotro.pool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.widget.FrameLayout;

import com.lannotro.ftt.GameInputView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import enginestub.EngineCalls;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheGameView() {
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout root = activity.findViewById(R.id.root);
        assertTrue(root.getChildAt(0) instanceof GameInputView2);
        System.out.println(EngineCalls.all());
    }
}
