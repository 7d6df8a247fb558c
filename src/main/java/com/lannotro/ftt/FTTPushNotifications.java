/*
 * Keeps a queue of up to 50 timed notifications, schedules each as an exact wake-up alarm whose
 * request code is its list position, and handles incoming notification intents. initialise sets
 * the activity and the list that most methods here use, cancels leftover alarms, lets the subclass
 * hooks onSetup and onRestore fill channelInfo, then creates the channel. Subclasses supply the
 * receiver class that alarms target through getReceiverClass. handleMessage sends the payload as
 * JSON to the native side while the activity is resumed, and otherwise posts a system notification
 * on the channel. The static instance and token are shared across objects.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lannotro.util.PushNotificationBase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FTTPushNotifications extends PushNotificationBase
{
    /**
     * Channel settings a subclass fills in from onSetup or onRestore; initialise creates the
     * channel from it and handleMessage uses its id and icon resources.
     */
    public class ChannelInfo
    {
        public String channelId;
        public String channelName;
        public String channelDescription;
        public int smallIconResId;
        public int largeIconResId;
    }

    /**
     * Set by each initialise call, or by onCreate only while still unset.
     */
    protected static FTTPushNotifications instance;
    protected ChannelInfo channelInfo;
    protected FTTMainActivity activity;
    /**
     * A notification's position in this list is its alarm request code, so removing an entry
     * renumbers every entry after it. Writers synchronize on the list itself.
     */
    protected ArrayList<TimedNotification> timedNotifications;
    /**
     * Shared across objects; while it is null, initialise asks Firebase for a token.
     */
    private static String token;
    
    public static String GetToken(){ return token; }
    public static void setToken( String _token ) { token = _token;}

    protected void onSetup(Context _context )
    {
    }

    /**
     * Override in a subclass to restore the notification channel info.
     * @param _context
     */
    protected void onRestore(Context _context )
    {
    }

    /**
     * Returns the new entry's index, which becomes its alarm id, or -1 when 50 entries are already
     * queued or the body is empty. Nothing is scheduled here; SendAllTimedNotifications does that.
     */
    public int AddTimedNotification(int _timeSeconds, String _body, String _title, int _reward, int _type, boolean _usePlatformCheck)
    {
        synchronized(timedNotifications)
        {
            if ( timedNotifications.size() >= 50 || _body.length() <= 0 )
            {
                return -1;
            }

            TimedNotification notification = new TimedNotification();
            notification.timeSeconds = _timeSeconds;
            notification.title = _title;
            notification.body = _body;
            notification.reward = _reward;
            notification.type = _type;
            notification.usesPlatformCheck = _usePlatformCheck;
            timedNotifications.add(notification);
            return timedNotifications.size()-1;
        }
    }

    public void CancelAllTimedNotifications(int notificationCount)
    {
        // Cancels ids 0 to notificationCount-1 first, which can reach ids past the current list
        // size; initialise passes 50, the queue cap.
        for(int i=0;i<notificationCount;i++)
        {
            cancelTimedNotification(i);
        }

        synchronized(timedNotifications) 
        {
            int i = 0;
            for (ListIterator<TimedNotification> iter = timedNotifications.listIterator(); iter.hasNext(); ) 
            {
                TimedNotification notification = iter.next();
                // i counts positions as they were before this pass, so it still matches the id
                // each alarm was scheduled with after earlier entries are removed.
                cancelTimedNotification(i);

                // Notifications of type 6 or 7 are removed from the list.
                if ( notification.type == 6 || notification.type == 7 )
                {
                    // Only types 6 and 7 leave the queue; the other entries stay and can be
                    // scheduled again by SendAllTimedNotifications.
                    iter.remove();
                }
                ++i;
            }
        }
    }

    public int GetNotificationReward(int _offset)
    {
        // Reads without locking the list; an offset at or past the end gives 0.
        if ( _offset < timedNotifications.size() )
        {
            return timedNotifications.get(_offset).reward;
        }
        return 0;
    }

    public int GetNotificationTime(int _offset)
    {
        if ( _offset < timedNotifications.size() )
        {
            return timedNotifications.get(_offset).timeSeconds;
        }
        return 0;
    }


    /**
     * On Android N and later this asks NotificationManager.areNotificationsEnabled; earlier
     * versions read the OP_POST_NOTIFICATION app op through reflection.
     */
    public boolean HavePermissions() 
    {
        Context context = activity.getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) 
        {
            return manager.areNotificationsEnabled();
        }

        // Older devices: query the notification op through reflection.
        try 
        {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkgName = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass;
            appOpsClass = Class.forName(AppOpsManager.class.getName());

            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);

            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkgName) == AppOpsManager.MODE_ALLOWED);

        } 
        catch (ClassNotFoundException e) 
        {
            e.printStackTrace();
        } 
        catch (NoSuchMethodException e) 
        {
            e.printStackTrace();
        } 
        catch (NoSuchFieldException e) 
        {
            e.printStackTrace();
        } 
        catch (InvocationTargetException e) 
        {
            e.printStackTrace();
        } 
        catch (IllegalAccessException e) 
        {
            e.printStackTrace();
        }
        // Any reflection failure is logged and treated as permission granted.
        return true;
    }


    /**
     * Opens this app's notification settings in a new task. Both branches use the same action;
     * above N_MR1 the package goes in EXTRA_APP_PACKAGE, and older versions get "app_package" and
     * "app_uid" extras instead.
     */
    public void OpenSettings()
    {
        Context context = activity.getApplicationContext();

        Intent settings = new Intent();
        settings.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ) 
        {
            settings.setAction( Settings.ACTION_APP_NOTIFICATION_SETTINGS );
            settings.putExtra( Settings.EXTRA_APP_PACKAGE, context.getPackageName() );
        } 
        else 
        {
            settings.setAction( Settings.ACTION_APP_NOTIFICATION_SETTINGS );
            settings.putExtra( "app_package", context.getPackageName() );
            settings.putExtra( "app_uid", context.getApplicationInfo().uid );
        } 
        activity.startActivity(settings);
    }

    public void Reset()
    {
        synchronized(timedNotifications)
        {
            // Only empties the queue; alarms that are already set stay scheduled.
            timedNotifications.clear();
        }
    }

    /**
     * Nothing is removed from the queue here, so calling this again reschedules the same ids, and
     * each new alarm replaces the one set earlier with the same PendingIntent.
     */
    public void SendAllTimedNotifications()
    {
        if ( timedNotifications == null )
        {
            return;
        }

        for(int i=0;i<timedNotifications.size();i++)
        {
            // Loop through getting the current timed notification.
            TimedNotification notification = timedNotifications.get(i);
            String message = notification.body;
            String title = notification.title;
            int seconds = notification.timeSeconds;
            int type = notification.type;
            boolean usePlatformCheck = notification.usesPlatformCheck;

            // Setting a max notification time here so we don't schedule too far in advance, no notification should schedule more than 3 weeks in advance.
            int maxSecondsPlusAFew = 21 * (60 * 60 * 24);
            // 21 days is 1,814,400 seconds; entries further out are skipped, not shortened.
            if ( seconds > maxSecondsPlusAFew )
            {
                continue;
            }

            // Either ask the game whether this type should be sent, or let it adjust the delay for typed notifications.
            boolean shouldSchedule = false;
            // With the platform check the native side decides by type alone and the queued delay
            // is kept. Without it, a positive type lets the native side replace the delay and a
            // result of 0 or less drops the entry, while type 0 or below is scheduled with its
            // queued delay.
            if ( usePlatformCheck == true )
            {
                shouldSchedule = FTTJNI.GetShouldSendNotification( type );
            }
            else
            {
                if ( type > 0 )
                {
                    seconds = FTTJNI.GetNotificationsSeconds( type, seconds );
                    if ( seconds > 0 )
                    {
                        shouldSchedule = true;
                    }
                }
                else
                {
                    shouldSchedule = true;
                }
            }

            // Continue if we should not schedule this notification.
            if ( shouldSchedule == false )
            {
                continue;
            }

            DebugLog.warn("Notification","SendTimedNotification: "+ i +" in " + seconds + " seconds.");
            AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(activity, getReceiverClass());

            alarmIntent.putExtra( "body", message );
            if ( title != null )
            {
                alarmIntent.putExtra( "title", title);
            }
            // The id is stored twice: as a string under "ID", which handleMessage only logs, and
            // as an int under "id", which becomes the shown notification's id.
            alarmIntent.putExtra( "ID", Integer.toString(i) );
            alarmIntent.putExtra( "id", i );
            alarmIntent.putExtra( "type", type );
            alarmIntent.putExtra( "fromNotification", true );

            // Request code i matches cancelTimedNotification(i): PendingIntent matching ignores
            // extras, so the bare receiver intent built there finds this alarm, and
            // FLAG_UPDATE_CURRENT swaps in these extras when the PendingIntent already exists.
            PendingIntent pIntent = PendingIntent.getBroadcast(activity, i, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar calendar = Calendar.getInstance();
            // e.g. 3600 seconds sets the trigger one hour after the current wall-clock time.
            long triggerTime = System.currentTimeMillis() + ( seconds * 1000 );
            calendar.setTimeInMillis(triggerTime);

            alarm.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
        }
    }

    /**
     * Alarms 0 to 49 are cancelled before any new ones exist, and the subclass hooks run before
     * channelInfo is read.
     */
    public void initialise(FTTMainActivity _activity)
    {
        instance = this;
        activity = _activity;
        // Cleared so that only what onSetup or onRestore sets now is used; if neither sets it, no
        // channel is created here.
        channelInfo = null;
        timedNotifications = new ArrayList<TimedNotification>();
        CancelAllTimedNotifications(50);
        onSetup(_activity.getApplicationContext());
        onRestore(_activity.getApplicationContext());

        ChannelInfo info = channelInfo;
        if ( info != null )
        {
            String channelId = info.channelId;
            String channelName = info.channelName;
            String channelDescription = info.channelDescription;
            // Notification channels exist only on Android O and later; earlier versions skip this
            // step.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                Activity currentActivity = activity;
                Context context = currentActivity != null ? currentActivity.getApplicationContext() : getApplicationContext();
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelDescription);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
        }

        // Request the token if we don't have one yet.
        if ( token == null )
        {
            // Passes a DeviceTokenListener for this object to the Firebase instance-id call chain.
            FirebaseInstanceId.m().f().a(_activity, new DeviceTokenListener(this));
        }
    }

    /**
     * The base returns null; subclasses return the broadcast receiver class, and both scheduling
     * and cancelling must use that same class for alarms to match.
     */
    protected Class<?> getReceiverClass() { return null; }

    @Override
    public void onCreate() {

        DebugLog.warn("FTTPushNotifications", "Create Push Class");

        // When the system creates this object before any initialise call, it becomes the shared
        // instance and restores channel info; activity and the queue stay unset in that case.
        if ( instance == null )
        {
            Context applicationContext = getApplicationContext();
            DebugLog.warn("FTTPushNotifications", "Create Push Notifications Instance");
            instance = this;
            onRestore(applicationContext);
        }
        super.onCreate();
    }

    /**
     * Builds an intent equal to the scheduled one apart from its extras, with the same request
     * code, so the matching alarm is cancelled; e.g. id 3 cancels the alarm set for list position
     * 3.
     */
    public void cancelTimedNotification(int _ID)
    {
        AlarmManager alarm = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(activity, getReceiverClass());
        PendingIntent pIntent = PendingIntent.getBroadcast(activity, _ID, alarmIntent, 0);

        alarm.cancel(pIntent);
    }

    // Convert the bundle to JSON string, using the JSON library.
    private static JSONObject bundleToJson(Bundle extras) 
    {

        JSONObject json = new JSONObject();
        Set<String> keys = extras.keySet();

        // Nested Bundles are converted recursively; a JSONException on any key makes the whole
        // result null.
        for (String key : keys) {
            try {
                Object val = extras.get(key);
                
                if (val instanceof Bundle)
                {
                    val = bundleToJson((Bundle) val);
                }
                // A string holding a JSON object is passed on as that object, not as quoted text.
                else if (val instanceof String && ((String) val).startsWith("{"))
                {
                    // If the text is not valid JSON the exception is ignored and the value stays a
                    // plain string.
                    try { val = new JSONObject((String) val); } catch (JSONException e) { }
                }
                
                // JSONObject.wrap converts collections, arrays and maps into their JSON form
                // before storing them.
                json.put(key, JSONObject.wrap(val));
        
            } catch (JSONException e) {
                DebugLog.info("FTT", "(ConvertBundleToJSON) JSON exception on key: " + key);
                return null;
            }
        }
        return json;
    }

    // In the foreground the payload goes to the native side; otherwise a system notification is posted.
    public void handleMessage(Context context, Intent intent)
    {
        if (intent == null)
        {
            return;
        }

        // Read once, so the choice below follows the resumed flag as it was when the message
        // arrived.
        boolean isForeground = FTTMainActivity.resumed;

        String body = intent.getStringExtra("body");
        String title = intent.getStringExtra("title");
        String idString = intent.getStringExtra("ID");
        // Lowercase "id" is the notification number; the alarms set it with the "ID" string. It
        // defaults to 0, and notify replaces any shown notification that has the same id.
        int pushID = intent.getIntExtra("id", 0);

        // A message with a body but no title uses the body for both; e.g. body "Come back" alone
        // gives title and text "Come back".
        if (title == null && body != null)
        {
            title = body;
        }

        // If we didn't get a title just return and don't display anything.
        if ( title == null )
        {
            return;
        }    

        // In the foreground nothing is shown; if the extras cannot be converted, the message is
        // dropped without a callback.
        if ( isForeground == true )
        {
            JSONObject jsonObj = bundleToJson(intent.getExtras());
            if (jsonObj != null)
            {
                String jsonString = jsonObj.toString();
                
                // Hand the payload to the native callback while in the foreground.
                FTTJNI.NotificationCB(jsonString);
            }
            return;
        }

        // The message can arrive before initialise has run, so the subclass gets one chance to
        // restore channel settings before the message is dropped.
        if ( channelInfo == null )
        {
            onRestore(context);
        }

        if ( channelInfo == null )
        {
            return;
        }    

        DebugLog.info("Notification","Handle Notification Message: " + idString );
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //routes to activity provided
        intent.putExtra( "fromNotification", true );

        // Request code 0 is shared by every notification; with FLAG_UPDATE_CURRENT an existing
        // matching PendingIntent takes on this intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity( context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String myChannelID = channelInfo.channelId;
        Bitmap largeIconBmp = BitmapFactory.decodeResource(context.getResources(), channelInfo.largeIconResId);

        androidx.core.app.h builder = new androidx.core.app.h(context, myChannelID);

        builder.b(title);
        builder.a((CharSequence) body);
        builder.e(channelInfo.smallIconResId);
        builder.a(largeIconBmp);
        builder.d(-1);
        builder.a(true);

        androidx.core.app.n.a(context).a(intent);

        builder.a(contentIntent);
        notificationManager.notify(pushID, builder.a());
    }
}
