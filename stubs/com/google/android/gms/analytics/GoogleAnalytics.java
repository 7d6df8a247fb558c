package com.google.android.gms.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for Google Analytics. Its client id is a random id made on the device at first use
 * and kept in the file gaClientId.
 */
public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Makes a new instance on every call, where Google Analytics returns one shared instance.
        return new GoogleAnalytics(context);
    }

    /**
     * The config resource is ignored, where Google Analytics reads tracker settings from it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(clientId());
    }

    private synchronized String clientId() {
        File file = new File(context.getFilesDir(), "gaClientId");
        try {
            if (file.exists()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
            String id = UUID.randomUUID().toString();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(id.getBytes(StandardCharsets.UTF_8));
            }
            return id;
        } catch (IOException e) {
            return UUID.randomUUID().toString();
        }
    }
}
