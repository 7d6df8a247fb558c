package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Play services task: it completes once, with a result or an exception. Listeners
 * added before completion run when it completes; those added after run at once.
 */
public class Task<TResult> {
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    void complete(TResult value, Exception failure) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = failure;
            run = new ArrayList<Runnable>(waiting);
            waiting.clear();
        }
        for (Runnable runnable : run) {
            runnable.run();
        }
    }

    /**
     * Listeners run on the thread that completes the task, or at once on the adding thread, and
     * are never posted to the main thread as the library does by default.
     */
    private void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                waiting.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // This throws a plain RuntimeException; the library throws RuntimeExecutionException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The result, or the failure when it is of the given type. */
    public synchronized <X extends Throwable> TResult a(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    /** Add a success listener. */
    public Task<TResult> a(final OnSuccessListener<? super TResult> listener) {
        whenComplete(new Runnable() {
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(result);
                }
            }
        });
        return this;
    }

    /** Add a success listener for an activity. */
    public Task<TResult> a(Activity activity, OnSuccessListener<? super TResult> listener) {
        // The activity is ignored; the library also unregisters the listener when that activity
        // stops.
        return a(listener);
    }

    /** Add a completion listener. */
    public Task<TResult> a(final OnCompleteListener<TResult> listener) {
        whenComplete(new Runnable() {
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    /** Add a completion listener for an activity. */
    public Task<TResult> a(Activity activity, OnCompleteListener<TResult> listener) {
        return a(listener);
    }

    /** Continue with the task the continuation returns. */
    public <R> Task<R> b(final Continuation<TResult, Task<R>> continuation) {
        final Task<R> next = new Task<R>();
        whenComplete(new Runnable() {
            public void run() {
                final Task<R> returned;
                try {
                    returned = continuation.then(Task.this);
                } catch (Exception e) {
                    next.complete(null, e);
                    return;
                }
                if (returned == null) {
                    // A null continuation result completes next with null here; the library fails
                    // it with NullPointerException.
                    next.complete(null, null);
                    return;
                }
                returned.whenComplete(new Runnable() {
                    public void run() {
                        next.complete(returned.result, returned.exception);
                    }
                });
            }
        });
        return next;
    }
}
