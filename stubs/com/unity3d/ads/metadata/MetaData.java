package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Unity Ads' metadata: values set are handed to the SDK on commit. */
public class MetaData {
    private static final Map<String, Object> committed = new HashMap<String, Object>();
    private final Map<String, Object> values = new HashMap<String, Object>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        // The values are kept only in memory for committed() to read, and no SDK receives them.
        committed.putAll(values);
    }

    /** What the SDK was last given under a key. */
    public static Object committed(String key) {
        return committed.get(key);
    }
}
