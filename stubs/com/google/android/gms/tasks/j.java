package com.google.android.gms.tasks;

/** Stand-in for Play services' completed tasks. */
public class j {
    /** For result. */
    public static <TResult> Task<TResult> a(TResult result) {
        Task<TResult> task = new Task<TResult>();
        task.complete(result, null);
        return task;
    }

    /** For exception. */
    public static <TResult> Task<TResult> a(Exception exception) {
        Task<TResult> task = new Task<TResult>();
        task.complete(null, exception);
        return task;
    }
}
