package com.google.android.gms.tasks;

/** Stand-in for Play services' task completion source. */
public class h<TResult> {
    private final Task<TResult> task = new Task<TResult>();

    /** Set result. */
    public void a(TResult result) {
        task.complete(result, null);
    }

    /** Task. */
    public Task<TResult> a() {
        return task;
    }
}
