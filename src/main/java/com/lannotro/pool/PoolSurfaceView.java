package com.lannotro.pool;

import android.content.Context;

import com.lannotro.ftt.DebugLog;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.VulkanSurfaceView;

/**
 * Reports surface changes to native code: gaining the surface sends a 0 by 0 screen, and a size
 * change sends the actual width and height.
 */
public class PoolSurfaceView extends VulkanSurfaceView {

    public PoolSurfaceView(Context context) {
        super(context);
    }

    @Override
    protected void onRenderStateChanged(boolean firstDraw, boolean sizeChanged, int actualWidth, int actualHeight) {
        if (firstDraw)
        {
            DebugLog.debug("VKSurfaceView", "Calling FTTJNI.SetScreen because we just gained the surface");
            // When both flags are set in one call, the zero size goes first and is replaced at
            // once by the actual size.
            FTTJNI.SetScreen(0, 0);
        }
        if (sizeChanged)
        {
            DebugLog.debug("VKSurfaceView", "Calling FTTJNI.SetScreen because we just changed size");
            FTTJNI.SetScreen(actualWidth, actualHeight);
        }
    }
}
