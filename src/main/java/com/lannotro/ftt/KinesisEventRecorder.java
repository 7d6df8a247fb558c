/*
 * Builds JSON analytics events from the event's own fields plus app, device, locale and
 * user-metric data read from the native side and the device helpers, then saves them to a Kinesis
 * Firehose recorder under streamName. saveRecord is the path every event takes: it skips text
 * whose hash is already in submittedHashes, saves it, then calls submitRecords. When autoSubmit is
 * set, submitRecords runs an AsyncTask that calls submitAllRecords on the thread pool, and a
 * successful run clears the hashes and sets canSubmit again. Nothing is saved until recorder and
 * streamName are set. pendingEvents holds event types and times until submitPendingEvents saves
 * them.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KinesisEventRecorder
{
    /**
     * An event type and time kept until submitPendingEvents can build and save it.
     */
    private class PendingEvent
    {
        String eventType;
        long timestampMillis;
    }

    protected Activity activity = null;
    protected String streamName = null;
    KinesisFirehoseRecorder recorder = null;

    /**
     * Set false when a submit starts and back to true only after a successful one.
     */
    public boolean canSubmit = true;
    /**
     * While false, submitRecords does nothing and saved records stay with the recorder until a
     * later submit.
     */
    public boolean autoSubmit = false;
    /**
     * Hash codes of record texts saved since the last successful submit; used to skip repeats and
     * cleared in SubmitEventsTask.onPostExecute.
     */
    protected List<Integer> submittedHashes = new ArrayList<Integer>();
    protected List<PendingEvent> pendingEvents = new ArrayList<KinesisEventRecorder.PendingEvent>();

    /**
     * @param _event
     * @return whether the record was saved. Returns false if it was already saved, the recorder is not set up, or saving failed.
     * 
     * Queue an event shaped JSON record to send to Kinesis.
     **/
    private boolean saveRecord(String _event) 
    {
        // Repeats are found by String.hashCode of the full text, indentation included.
        if ( submittedHashes.contains(_event.hashCode()) == true )
        {
            return false;
        }

        if ( streamName != null && recorder != null )
        {
            try 
            {
                recorder.saveRecord( _event, streamName );
                // The hash is added only when saveRecord returns without an exception, so a failed
                // save can be retried with the same text.
                submittedHashes.add( _event.hashCode() );
            } 
            catch (final AmazonClientException ex) 
            {
                DebugLog.error("FTTAWSKinesisFirehose", "AmazonClientException" + ex);
                return false;
            }
            // Every successful save asks for a submit.
            submitRecords();
            return true;
        }
        return false;
    }

    public void sendNegativeIapEvent(long timestamp)
    {
        String negativeIapFound = "NEGATIVE_IAP_FOUND";
        // The timestamp travels as attribute text; the time argument passed to buildEvent is 0, so
        // the event time comes from the server clock. The empty attributes are left out of the
        // record.
        String attribute0 = String.valueOf(timestamp);
        String attribute1 = "";
        String attribute2 = "";
        String attribute3 = "";

        JSONObject customEvent = buildEvent( negativeIapFound, attribute0, attribute1, attribute2, attribute3, 0 );
        // Null from buildEvent means a user metric was missing or JSON building failed, and
        // nothing is saved.
        if ( customEvent != null )
        {
            try 
            {
                saveRecord(customEvent.toString(4));
            } 
            catch (JSONException e) 
            {
                DebugLog.error("FTTAWSKinesisFirehose", "JSONException" + e);
            }
        }
    }

    public void sendInstallSourceEvent(String trackerName, String network, String campaignName, String adid)
    {
        String installSourceFound = "INSTALL_SOURCE";
        String attribute0 = trackerName;
        String attribute1 = network;
        String attribute2 = campaignName;
        String attribute3 = adid;

        // Null or empty attribution fields are omitted by buildEvent rather than sent empty.
        JSONObject customEvent = buildEvent( installSourceFound, attribute0, attribute1, attribute2, attribute3, 0 );
        if ( customEvent != null )
        {
            try 
            {
                saveRecord(customEvent.toString(4));
            } 
            catch (JSONException e) 
            {
                DebugLog.error("FTTAWSKinesisFirehose", "JSONException" + e);
            }
        }
    }    

    /*
    Saves the pending events, removing each one that was saved, then submits.
    */
    public void submitPendingEvents()
    {
        Iterator<PendingEvent> itr = pendingEvents.iterator();
        // An empty queue returns early without asking for a submit.
        if (!itr.hasNext()) { return; }
        while (itr.hasNext())
        {
            PendingEvent pendingEvent = itr.next();
            JSONObject customEvent = buildEvent( pendingEvent.eventType, null, null, null, null, pendingEvent.timestampMillis );
            if ( customEvent != null )
            {
                try 
                {
                    // Only saved events leave the queue; one whose build returns null, whose text
                    // matches a hash already saved, or whose save fails stays for the next call.
                    if ( saveRecord(customEvent.toString(4)) )
                    {
                        itr.remove();
                    }
                } 
                catch (JSONException e) 
                {
                    DebugLog.error("FTTAWSKinesisFirehose", "JSONException" + e);
                } 
            }
        }
        // saveRecord already asked for a submit after each save; this call runs even when none
        // were saved.
        submitRecords();
    }

    public void submitRecords() 
    {
        // Does nothing while autoSubmit is off or recorder is unset.
        if (autoSubmit == false) { return; }

        if (recorder != null)
        {
            canSubmit = false;
            // THREAD_POOL_EXECUTOR lets this run in parallel with other AsyncTasks instead of
            // waiting in the serial queue.
            new SubmitEventsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private static class SubmitEventsTask extends AsyncTask<Void, Void, Object> 
    {
        /**
         * A weak reference, so a running task does not keep the recorder object reachable.
         */
        private WeakReference<KinesisEventRecorder> recorderRef;

        /**
         * Constructs a new AsyncTask.
         */
        SubmitEventsTask(KinesisEventRecorder _recorder) 
        {
            this.recorderRef = new WeakReference<KinesisEventRecorder>(_recorder);
        }

        @Override
        protected Object doInBackground(Void... inputs) 
        {
            try 
            {
                // If the recorder object has been collected, the call below throws, is caught and
                // gives false.
                KinesisEventRecorder recorder = recorderRef.get();
                recorder.recorder.submitAllRecords();
                return true;
            }
            catch (Exception e) 
            {
                DebugLog.error("FTTAWSKinesisFirehose", "Exception e = " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object _result) 
        {
            // On failure the hashes stay and canSubmit remains false.
            if ((boolean)_result) 
            {
                KinesisEventRecorder recorder = recorderRef.get();
                // Clearing the hashes lets identical record text be saved again after a successful
                // submit.
                recorder.submittedHashes.clear();
                recorder.canSubmit = true;
                DebugLog.debug("FTTAWSKinesisFirehose", "SubmitEvents() onPostExecute() success");
            }
        }
    }

    private JSONObject buildEvent(String _eventType, String _attribute0, String _attribute1, String _attribute2, String _attribute3, long _timestamp)
    {
        JSONObject customEvent = new JSONObject();
        try 
        {
            customEvent.put("event_type", _eventType);
            // Fetched even when a timestamp is given; a timestamp of 0 means this server time is
            // used.
            long current_time = FTTJNI.GetServerTimeMillseconds();
            customEvent.put("event_timestamp", ( _timestamp != 0 ) ? _timestamp : current_time);

            // Attributes
            String session_id = FTTJNI.GetSessionID();
            String install_source_tracker = FTTJNI.GetInstallSourceTracker();
            String install_source_campaign = FTTJNI.GetInstallSourceCampaign();
            long install_timestamp = FTTJNI.GetInstallTimestamp();

            // Application
            JSONObject application = new JSONObject();
            
            boolean isTestBuild = FTTMainActivity.isTestBuild();

            boolean isJailBroken = FTTRootUtil.DeviceRooted();

            // Suffix precedence: a rooted device gets "_jb" even on a store build, then a
            // non-store build gets "_ns"; store builds, test or not, get the bare package name.
            if ( isJailBroken )
            {
                application.put("package_name", FTTMainActivity.GetPackageName() + "_" + "jb");
            }
            else if ( !FTTDeviceManager.IsStoreVersion() )
            {
                application.put("package_name", FTTMainActivity.GetPackageName() + "_" + "ns");
            }
            else if ( isTestBuild )
            {
                application.put("package_name", FTTMainActivity.GetPackageName());
            }
            else
            {
                application.put("package_name", FTTMainActivity.GetPackageName());
            }
            
            application.put("title", FTTMainActivity.GetApplicationName());
            application.put("version_name", FTTMainActivity.GetVersionNumber());
            application.put("version_code", FTTMainActivity.GetVersionCode());
            customEvent.put("application", application);
            
            // Attributes
            JSONObject attributes = new JSONObject();
            attributes.put("device_advertising_id", FTTDeviceManager.GetGAID());
            attributes.put("device_id", FTTDeviceManager.GetDeviceID());
            attributes.put("session_id", session_id);
            attributes.put("install_source", install_source_tracker);
            attributes.put("install_campaign", install_source_campaign);
            // Null or empty attributes are left out entirely, not written as empty strings.
            if ( _attribute0 != null && !_attribute0.isEmpty() )
                attributes.put("event_attribute0", _attribute0);
            if ( _attribute1 != null && !_attribute1.isEmpty() )
                attributes.put("event_attribute1", _attribute1);
            if ( _attribute2 != null && !_attribute2.isEmpty() )
                attributes.put("event_attribute2", _attribute2);
            if ( _attribute3 != null && !_attribute3.isEmpty() )
                attributes.put("event_attribute3", _attribute3);
            customEvent.put("attributes", attributes);

            // Metrics
            double user_progress = FTTJNI.AnalyticsUserProgressCB();
            boolean validCheck = true;
            // Any of the four callbacks returning -1 fails the check; e.g. user_group of -1 with
            // the rest valid makes buildEvent return null, so no record is saved.
            validCheck &= user_progress != -1 ? true : false;
            double user_group = FTTJNI.AnalyticsUserGroupCB();
            validCheck &= user_group != -1 ? true : false;
            double user_type = FTTJNI.AnalyticsUserTypeCB();
            validCheck &= user_type != -1 ? true : false;
            double user_id = FTTJNI.AnalyticsUserIDCB();
            validCheck &= user_id != -1 ? true : false;

            if ( !validCheck )
            {
                return null;
            }

            JSONObject metrics = new JSONObject();
            metrics.put("user_progress", user_progress);
            metrics.put("user_group", user_group);
            metrics.put("user_type", user_type);
            metrics.put("user_id", user_id);
            metrics.put("install_timestamp", install_timestamp);
            customEvent.put("metrics", metrics);

            // Device
            JSONObject device = new JSONObject();
            device.put("make", FTTDeviceManager.GetMake());
            device.put("model", FTTDeviceManager.GetModel());

            // Device Locale
            JSONObject locale = new JSONObject();
            locale.put("code", FTTDeviceManager.GetDefaultLanguageISO3());
            locale.put("language", FTTDeviceManager.GetLanguage());
            locale.put("country", FTTDeviceManager.GetCountryCode());
            device.put("locale", locale);

            // Device Platform
            JSONObject platform = new JSONObject();
            platform.put("name", "ANDROID");
            // Build.VERSION.SDK_INT is the API level number, e.g. 29, not the release name.
            platform.put("version", Build.VERSION.SDK_INT);
            device.put("platform", platform);
            
            customEvent.put("device", device);
            return customEvent;
        } 
        catch (JSONException e) 
        {
            DebugLog.error("FTTAWSKinesisFirehose", "JSONException in CreateEvent event" + e);
            return null;
        }
    }

    /**
     * @param _event
     * Queue an event shaped JSON record to send to Kinesis.
     **/
    public void recordEvent(String _event)
    {
        // saveRecord also requires streamName, and its result is dropped here, so a skipped repeat
        // or a failed save is not reported.
        if ( recorder != null )
        {
            saveRecord(_event);
        }
    }
}
