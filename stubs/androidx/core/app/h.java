package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/** Stand-in for AndroidX core's NotificationCompat.Builder, over the platform Notification.Builder. */
public class h {
    private final Notification.Builder builder;

    public h(Context context, String channelId) {
        // The two-argument platform builder needs API 26, whereas AndroidX's builder also runs on
        // older releases.
        builder = new Notification.Builder(context, channelId);
    }

    /** Content title. */
    public h b(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Content text. */
    public h a(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Small icon. */
    public h e(int iconResId) {
        builder.setSmallIcon(iconResId);
        return this;
    }

    /** Large icon. */
    public h a(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /** Defaults (sound, vibration, lights); -1 is all of them. */
    public h d(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    /** Auto cancel. */
    public h a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Content intent. */
    public h a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** Build. */
    public Notification a() {
        return builder.build();
    }
}
