/*
 * Only the one-argument constructor exists, and no AppCompat tinting is applied.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

/** Stand-in for AppCompat's AppCompatEditText: the platform EditText. */
public class g extends EditText {
    public g(Context context) {
        super(context);
    }
}
