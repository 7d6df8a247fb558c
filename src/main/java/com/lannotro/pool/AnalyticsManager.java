/*
 * Fills the shared analytics base with this game's activity, and with a PoolEventRecorder once it
 * is initialised.
 */
package com.lannotro.pool;

import android.app.Activity;

import com.lannotro.ftt.FTTAnalyticsManager;

public class AnalyticsManager extends FTTAnalyticsManager {
    public AnalyticsManager(Activity baseActivity) {
        // The inherited activity field must be set here, because initialise builds the recorder
        // from it.
        activity = baseActivity;
    }

    @Override
    public void initialise() {
        recorder = new PoolEventRecorder(activity);
        createRecorder();
    }
}
