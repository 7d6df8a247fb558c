package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.j;

/**
 * Stand-in for the Play Games saved games client. Saved games are a service that is not here, so
 * every call fails as a client that cannot reach it.
 */
public class SnapshotsClient {
    private static final int API_NOT_CONNECTED = 17;

    /** A snapshot, or a conflict between two versions of it. */
    public static class DataOrConflict<T> {
        private final T data;
        private final b_2 conflict;

        DataOrConflict(T data, b_2 conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public b_2 getConflict() {
            return conflict;
        }
    }

    /** Snapshot conflict. */
    public static class b_2 {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        b_2(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        /** Conflict id. */
        public String a() {
            return conflictId;
        }

        /** Conflicting snapshot. */
        public Snapshot b() {
            return conflictingSnapshot;
        }

        /** Snapshot. */
        public Snapshot c() {
            return snapshot;
        }
    }

    private static <T> Task<T> unavailable() {
        // The arguments are ignored and the task has already failed before any listener is added,
        // so no snapshot, metadata or conflict ever reaches the caller, unlike the library's
        // client.
        return j.a(new ApiException(new Status(API_NOT_CONNECTED)));
    }

    /** Open. */
    public Task<DataOrConflict<Snapshot>> a(String name, boolean createIfNotFound, int conflictPolicy) {
        return unavailable();
    }

    /** Delete. */
    public Task<String> a(SnapshotMetadata metadata) {
        return unavailable();
    }

    /** Commit and close. */
    public Task<SnapshotMetadata> a(Snapshot snapshot, com.google.android.gms.games.snapshot.b_2 change) {
        return unavailable();
    }

    /** Resolve conflict. */
    public Task<DataOrConflict<Snapshot>> a(String conflictId, Snapshot snapshot) {
        return unavailable();
    }
}
