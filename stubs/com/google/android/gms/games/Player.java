package com.google.android.gms.games;

/** Stand-in for a Play Games player. */
public class Player {
    private final String id;
    private final String displayName;

    Player(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Player id. */
    public String c1() {
        return id;
    }
}
