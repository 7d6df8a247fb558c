package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

/** Stand-in for a Firebase message: its data. */
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        this.data = data == null ? new Bundle() : data;
    }

    /** To intent. */
    public Intent j1() {
        return new Intent().putExtras(data);
    }
}
