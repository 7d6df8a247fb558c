package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a Google Analytics tracker: the values it sends with every hit. */
public class Tracker {
    private final Map<String, String> values = new HashMap<String, String>();

    Tracker(String clientId) {
        values.put("&cid", clientId);
    }

    public String get(String key) {
        return values.get(key);
    }
}
