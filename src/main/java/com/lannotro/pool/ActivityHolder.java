package com.lannotro.pool;

import android.app.Activity;

import com.lannotro.ftt.KinesisEventRecorder;

public class ActivityHolder extends KinesisEventRecorder {
    public ActivityHolder(Activity baseActivity) {
        super();
        activity = baseActivity;
    }
}
