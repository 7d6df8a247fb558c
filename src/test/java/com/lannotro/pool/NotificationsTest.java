/*
 * Tests push and local notifications through FTTPushNotifications and the PushNotifications
 * receiver and service. Timed notifications are queued in memory, turned into alarms when the
 * activity stops, and cancelled again on resume. A received notification is passed to the engine
 * as JSON through NotificationCB while the game is in front, and posted to the shade otherwise.
 * Each test starts the game first, so Firebase, the channel and the token are set up.
 */
package com.lannotro.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lannotro.ftt.FTTMainActivity;
import com.lannotro.ftt.FTTPushNotifications;
import com.lannotro.ftt.GameHarness;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;
import java.util.List;

import enginestub.EngineCalls;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private FTTPushNotifications push;

    @Before
    public void startGame() {
        controller = GameHarness.start();
        // The game's push interface, cast so the timed-notification calls can be made directly.
        push = (FTTPushNotifications) FTTMainActivity.GetPushNotifications();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void startSetsUpFirebaseTheChannelAndTheDeviceToken() {
        assertEquals(1, com.google.firebase.c_2.a(app).size());
        // The channel is looked up by its resource id; its name and description must come from the
        // matching resources.
        NotificationChannel channel = notifications().getNotificationChannel(app.getString(R.string.notification_channel_id));
        assertEquals(app.getString(R.string.notification_channel), channel.getName());
        assertEquals(app.getString(R.string.notification_channel_desc), channel.getDescription());
        assertNotNull(FTTPushNotifications.GetToken());
    }

    @Test
    public void timedNotificationsAreQueuedUpToFifty() {
        // Arguments are seconds, body, title, reward, type and a flag; the returned index reads
        // back time and reward.
        assertEquals(0, push.AddTimedNotification(3600, "Your energy is full", "Energy", 5, 0, false));
        assertEquals(3600, push.GetNotificationTime(0));
        assertEquals(5, push.GetNotificationReward(0));
        // An empty body is refused with -1 and takes no slot, so 49 more additions reach the limit
        // of 50 and the next is refused.
        assertEquals(-1, push.AddTimedNotification(60, "", "Empty", 0, 0, false));
        for (int i = 1; i < 50; i++) {
            push.AddTimedNotification(60, "Body " + i, "Title", 0, 0, false);
        }
        assertEquals(-1, push.AddTimedNotification(60, "One too many", "Title", 0, 0, false));

        // After Reset, index 0 holds nothing and reads as time 0.
        push.Reset();
        assertEquals(0, push.GetNotificationTime(0));
    }

    @Test
    public void onStopEachNotificationIsScheduledAndOnResumeCancelled() {
        // The engine answers 0, so the flagged notification of type 2 is not scheduled.
        EngineCalls.answer("GetShouldSendNotification", 0);
        push.AddTimedNotification(3600, "Your energy is full", "Energy", 5, 0, false);
        // Of the four queued, only two alarms result: the 22-day one and the refused flagged one
        // are left out.
        push.AddTimedNotification(22 * 24 * 3600, "Too far ahead", "Later", 0, 0, false);
        push.AddTimedNotification(600, "Spin the lucky pot", "Lucky pot", 0, 6, false);
        push.AddTimedNotification(600, "Checked by the platform", "Check", 0, 2, true);
        // Taken before stopping, so the energy trigger time is checked within 2 seconds.
        long now = System.currentTimeMillis();

        controller.pause().stop();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        assertEquals(2, alarms.size());
        // The energy alarm is second in the list and the lucky-pot alarm, ID "2", first.
        ShadowAlarmManager.ScheduledAlarm energyAlarm = alarms.get(1);
        Intent energy = shadowOf(energyAlarm.operation).getSavedIntent();
        assertEquals(PushNotifications.LocalReceiver.class.getName(), energy.getComponent().getClassName());
        assertEquals("Energy", energy.getStringExtra("title"));
        assertEquals("Your energy is full", energy.getStringExtra("body"));
        // ID carries the list index as a string.
        assertEquals("0", energy.getStringExtra("ID"));
        assertTrue(energy.getBooleanExtra("fromNotification", false));
        assertEquals(AlarmManager.RTC_WAKEUP, energyAlarm.getType());
        assertEquals(now + 3600 * 1000L, energyAlarm.getTriggerAtMs(), 2000);
        assertEquals("2", shadowOf(alarms.get(0).operation).getSavedIntent().getStringExtra("ID"));
        // Type 6 asks the engine for its seconds with the type and the queued 600; the flagged
        // entry asks GetShouldSendNotification with its type.
        assertEquals(Collections.singletonList("GetNotificationsSeconds(6, 600)"), GameHarness.calls("GetNotificationsSeconds"));
        assertEquals(Collections.singletonList("GetShouldSendNotification(2)"), GameHarness.calls("GetShouldSendNotification"));

        // Resuming cancels every alarm, while the queue keeps its entries; index 0 still reads
        // 3600.
        controller.start().resume();

        assertEquals(0, alarms().size());
        assertEquals("the lucky pot notification (type 6) left the list", 600, push.GetNotificationTime(2));
        assertEquals(3600, push.GetNotificationTime(0));
    }

    @Test
    public void inTheForegroundANotificationGoesToTheEngine() throws JSONException {
        // In front, the receiver hands the extras to the engine instead of posting.
        Intent alarm = new Intent().putExtra("title", "Energy").putExtra("body", "Full").putExtra("ID", "0");
        new PushNotifications.LocalReceiver().onReceive(app, alarm);

        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGE).putExtra("title", "Tournament").putExtra("id", 3);
        // A Firebase message delivered through the service takes the same path.
        Robolectric.buildService(PushNotifications.class, message).create().startCommand(0, 1);

        // The body holds quotes and a backslash, and data is a JSON string, to test escaping.
        new PushNotifications.LocalReceiver().onReceive(app, new Intent().putExtra("body", "Say \"hi\" \\o/").putExtra("data", "{\"gift\":5}"));

        List<String> calls = GameHarness.calls("NotificationCB");
        assertEquals(3, calls.size());
        assertTrue(calls.get(0), calls.get(0).contains("\"title\":\"Energy\"") && calls.get(0).contains("\"body\":\"Full\""));
        assertTrue(calls.get(1), calls.get(1).contains("\"title\":\"Tournament\""));
        // The call text is stripped of its prefix and closing bracket and parsed. The body
        // survives unchanged and data arrives as a nested object.
        JSONObject quoted = new JSONObject(calls.get(2).substring("NotificationCB(".length(), calls.get(2).length() - 1));
        assertEquals("Say \"hi\" \\o/", quoted.getString("body"));
        assertEquals(5, quoted.getJSONObject("data").getInt("gift"));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void inTheBackgroundANotificationIsPostedThatOpensTheGame() {
        controller.pause().stop();

        // With the game stopped, the notification is posted; its body doubles as title and text.
        new PushNotifications.LocalReceiver().onReceive(app, new Intent().putExtra("body", "Your energy is full").putExtra("id", 4));
        // An intent carrying only an ID posts nothing, so only one notification is counted.
        new PushNotifications.LocalReceiver().onReceive(app, new Intent().putExtra("ID", "5"));

        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        assertEquals("Your energy is full", shadowOf(notification).getContentTitle());
        assertEquals("Your energy is full", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon_silhouette, notification.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity, marked as coming from a notification.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("fromNotification", false));
        assertTrue(GameHarness.calls("NotificationCB").isEmpty());
    }

    @Test
    public void permissionsAndTheSettingsScreen() {
        assertTrue(push.HavePermissions());
        // Turning notifications off makes HavePermissions report false.
        shadowOf(notifications()).setNotificationsEnabled(false);
        assertTrue(!push.HavePermissions());

        // Opens the app's notification settings screen for the game's package.
        push.OpenSettings();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.lannotro.pool", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
