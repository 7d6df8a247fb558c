package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for a Play Games saved game's contents: its bytes. */
public class SnapshotContentsEntity implements SnapshotContents {
    private byte[] bytes = new byte[0];

    /** Write bytes. */
    public boolean a(byte[] content) {
        bytes = content.clone();
        return true;
    }

    /** Read fully. */
    public byte[] k1() throws IOException {
        return bytes.clone();
    }
}
