package com.lannotro.pool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.lannotro.ftt.DebugLog;
import com.lannotro.ftt.FTTPushNotifications;
import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Supplies notification channel details and Firebase options to the base push-notification class
 * and sends incoming messages on to MainActivity. Messages arrive through a() or the LocalReceiver
 * broadcast; both retarget the intent at MainActivity and pass it to the shared static instance's
 * handleMessage, creating that instance when none exists.
 */
public class PushNotifications extends FTTPushNotifications {

    @Override protected Class<?> getReceiverClass()
    {
        return LocalReceiver.class;
    }

    @Override protected void onRestore(Context context)
    {
        channelInfo = new ChannelInfo();

        channelInfo.channelId = context.getString(R.string.notification_channel_id);
        channelInfo.channelDescription = context.getString(R.string.notification_channel_desc);
        channelInfo.channelName = context.getString(R.string.notification_channel);
        channelInfo.smallIconResId = R.drawable.icon_silhouette;
        channelInfo.largeIconResId = R.mipmap.ic_launcher;
    }

    @Override protected void onSetup(Context context)
    {
        // The API key is kept Base64-encoded in resources and is decoded as UTF-8 before it
        // reaches the options builder.
        byte[] fbKeyData = Base64.decode(context.getString(R.string.firebase_key_encoded), Base64.DEFAULT);
        String fbKey = new String(fbKeyData, StandardCharsets.UTF_8);

        com.google.firebase.d_2.b_2 optionsBuilder = new com.google.firebase.d_2.b_2();
        optionsBuilder.b("FIREBASE_APPLICATION_ID");
        optionsBuilder.a(fbKey);
        optionsBuilder.c("https://database.example");
        com.google.firebase.d_2 options = optionsBuilder.a();

        ArrayList<?> apps = (ArrayList<?>) com.google.firebase.c_2.a(context);
        // Firebase is initialised under the default name only while no app exists, so repeated
        // setup adds no second app.
        if (apps.isEmpty())
        {
            DebugLog.debug("FTTPushNotifications","Initialise Firebase with options");
            com.google.firebase.c_2.a(context, options, "[DEFAULT]");
        }
    }

    // Static function to allow this to be called from LocalReceiver
    static public void launchFromNotification(Context context, Intent intent) {
        // The incoming intent is retargeted at MainActivity before the base handler sees it.
        intent.setClass(context, MainActivity.class);

        // Setup push notifications if it hasn't been initialized yet
        if (instance == null)
            instance = new PushNotifications();

        instance.handleMessage(context, intent);
    }

    @Override public void a(RemoteMessage msg) {
        // This intent is to be used by our MainActivity
        Context context = getApplicationContext();
        Intent intent = msg.j1();
        launchFromNotification(context, intent);
    }

    public static class LocalReceiver extends BroadcastReceiver
    {
        @Override public void onReceive(Context context, Intent intent)
        {
            launchFromNotification(context, intent);
        }
    }
}
