/*
 * Only create and adding an intent with its parent stack exist; nothing builds or starts the
 * stack.
 */
package androidx.core.app;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

/** Stand-in for AndroidX core's TaskStackBuilder, over the platform TaskStackBuilder. */
public class n {
    private final TaskStackBuilder stack;

    private n(Context context) {
        stack = TaskStackBuilder.create(context);
    }

    /** Create. */
    public static n a(Context context) {
        return new n(context);
    }

    /** Add the intent with its parent stack. */
    public n a(Intent intent) {
        stack.addNextIntentWithParentStack(intent);
        return this;
    }
}
