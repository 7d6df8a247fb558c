package com.google.android.gms.games.snapshot;

/** Stand-in for a Play Games saved game's contents. */
public interface SnapshotContents {
}
