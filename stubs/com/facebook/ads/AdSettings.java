package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Audience Network settings: the devices that get test ads. */
public class AdSettings {
    private static final Set<String> testDevices = new HashSet<String>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
