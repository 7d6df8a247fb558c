/*
 * An event recorder bound to the game activity, which is stored in the inherited field after the
 * base constructor runs.
 */
package com.lannotro.pool;

import android.app.Activity;

import com.lannotro.ftt.KinesisEventRecorder;

public class PoolEventRecorder extends KinesisEventRecorder {
    public PoolEventRecorder(Activity baseActivity) {
        super();
        activity = baseActivity;
    }
}
