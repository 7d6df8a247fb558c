package b.c.b.c.b;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** Stand-in for Play services' exception helper. */
public class a_2 {
    /** From status. */
    public static ApiException a(Status status) {
        // Always a plain ApiException, whereas Play services gives a ResolvableApiException for a
        // status that has a resolution.
        return new ApiException(status);
    }
}
