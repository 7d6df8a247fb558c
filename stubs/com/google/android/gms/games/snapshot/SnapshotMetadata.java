package com.google.android.gms.games.snapshot;

import android.os.Parcelable;

/** Stand-in for a Play Games saved game's metadata. */
public interface SnapshotMetadata extends Parcelable {
    /** Progress value. */
    long I();

    /** Cover image URI. */
    Object s0();

    /** Unique name. */
    String d1();
}
