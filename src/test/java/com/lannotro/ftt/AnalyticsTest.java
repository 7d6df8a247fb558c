package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.facebook.appevents.AppEventsLogger;
import com.lannotro.pool.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import enginestub.EngineCalls;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Within one test, the cache and files directories of this application outlive each simulated
     * restart, so records from an earlier start remain unless they are deleted or submitted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private FTTAnalyticsManager analytics;

    /**
     * Resets static state, launches MainActivity and initialises analytics with "stream" as the
     * first argument. That name matches the folder that records() lists, so this must run before
     * the other helpers.
     */
    private void startGame() {
        controller = GameHarness.start();
        analytics = (FTTAnalyticsManager) FTTMainActivity.GetAnalyticsManager();
        analytics.Init("stream", "app-token", "buy-token", "fail-token", "unknown-token", "", "", "", true);
    }

    private File[] records() {
        // listFiles returns null while the folder does not exist yet (before anything is
        // recorded), and that case reads as zero records.
        File[] files = new File(app.getCacheDir(), "kinesis_firehose_recorder/stream").listFiles();
        return files == null ? new File[0] : files;
    }

    private JSONObject onlyRecord() throws Exception {
        // Fails unless exactly one record is queued, so any test that calls it twice must first
        // delete or submit the earlier record.
        assertEquals(1, records().length);
        return new JSONObject(new String(Files.readAllBytes(records()[0].toPath()), "UTF-8"));
    }

    @Test
    public void anEventIsSavedOnceUntilItIsSubmitted() throws Exception {
        startGame();
        assertNotNull(analytics.recorder.recorder);
        String event = "{\"event_type\":\"MATCH_WON\"}";

        // The second log of the identical string leaves a single file, because a record matching
        // one still queued is rejected.
        analytics.LogKinesisEvent(event);
        analytics.LogKinesisEvent(event);
        assertEquals("a second identical record is refused", 1, records().length);

        // Submission runs with the terms accepted. The wait runs main-looper work between checks
        // until the queue is empty and the recorder is ready to submit again.
        analytics.SetTOSAccepted(true);
        analytics.SubmitAWSEvents();
        GameHarness.await(() -> records().length == 0 && analytics.recorder.canSubmit);

        // With the terms declined again, the same event is stored, so the duplicate check covers
        // only records still on disk. The saved JSON must read back as exactly the logged text.
        analytics.SetTOSAccepted(false);
        analytics.LogKinesisEvent(event);
        assertEquals("accepted again once submitted", event, onlyRecord().toString());
    }

    @Test
    public void builtEventsCarryTheGameFiguresAndTheDevice() throws Exception {
        startGame();
        // These engine answers are copied into each built event's metrics: 42 becomes user_id and
        // 7 becomes user_progress.
        EngineCalls.answer("AnalyticsUserIDCB", 42);
        EngineCalls.answer("AnalyticsUserProgressCB", 7);

        // A negative value for coins_100 produces a NEGATIVE_IAP_FOUND event that carries the
        // value as the text -5 in event_attribute0.
        analytics.recordValue("coins_100", -5);

        JSONObject event = onlyRecord();
        assertEquals("NEGATIVE_IAP_FOUND", event.getString("event_type"));
        assertEquals("-5", event.getJSONObject("attributes").getString("event_attribute0"));
        assertEquals(42, event.getJSONObject("metrics").getInt("user_id"));
        assertEquals(7, event.getJSONObject("metrics").getInt("user_progress"));
        // With no installer package set, the package name in events carries the _ns suffix.
        assertEquals("com.lannotro.pool_ns", event.getJSONObject("application").getString("package_name"));
        assertEquals("Pool", event.getJSONObject("application").getString("title"));
        assertEquals("en", event.getJSONObject("device").getJSONObject("locale").getString("language"));
        assertEquals("ANDROID", event.getJSONObject("device").getJSONObject("platform").getString("name"));
    }

    @Test
    public void aStoreInstallSendsThePlainPackageNameAndARootedDeviceMarksIt() throws Exception {
        // Set before starting, so the game sees the store installer from launch and sends the
        // package name unchanged.
        app.getPackageManager().setInstallerPackageName("com.lannotro.pool", "com.android.vending");
        startGame();
        analytics.recordValue("coins_100", -5);
        assertEquals("com.lannotro.pool", onlyRecord().getJSONObject("application").getString("package_name"));

        // The first launch's record is removed so that onlyRecord sees only the second one, since
        // files survive the simulated restart.
        records()[0].delete();
        // Build tags containing test-keys yield the _jb suffix even though the store installer is
        // still set, so this mark takes precedence over the plain name.
        ShadowBuild.setTags("release-keys,test-keys");
        startGame();
        analytics.recordValue("coins_100", -5);
        assertEquals("com.lannotro.pool_jb", onlyRecord().getJSONObject("application").getString("package_name"));
    }

    @Test
    public void anEventWithAnUnknownUserFigureIsDropped() {
        startGame();
        // A user group of -1 causes the event to be discarded rather than saved.
        EngineCalls.answer("AnalyticsUserGroupCB", -1);

        analytics.recordValue("coins_100", -5);

        assertEquals(0, records().length);
    }

    @Test
    public void adjustIsSetUpAndReportsTheInstallSource() throws Exception {
        startGame();
        // The client ID stored in the gaClientId file must equal the cid partner parameter handed
        // to Adjust.
        String clientId = new String(Files.readAllBytes(new File(app.getFilesDir(), "gaClientId").toPath()), "UTF-8");
        assertEquals(clientId, Adjust.partnerParameters().get("cid"));
        // Pausing and resuming the activity must pause and resume Adjust in step.
        controller.pause();
        assertFalse(Adjust.isResumed());
        controller.resume();
        assertTrue(Adjust.isResumed());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerName = "Spring campaign";
        attribution.network = "Video";
        attribution.campaign = "spring";
        attribution.adgroup = "tables";
        attribution.adid = "ad-1";
        // The attribution reaches the engine as InstallSourceCB with the tracker name and
        // campaign::adgroup. It is also recorded as an INSTALL_SOURCE event with that joined value
        // in event_attribute2; network and adid are not checked.
        Adjust.attributionChanged(attribution);

        assertEquals(Collections.singletonList("InstallSourceCB(Spring campaign, spring::tables)"), GameHarness.calls("InstallSourceCB"));
        JSONObject event = onlyRecord();
        assertEquals("INSTALL_SOURCE", event.getString("event_type"));
        assertEquals("spring::tables", event.getJSONObject("attributes").getString("event_attribute2"));

        // EnableAdjust sets the static flag on FTTAdjustTracker.
        analytics.EnableAdjust(true);
        assertTrue(FTTAdjustTracker.adjustEnabled);
    }

    @Test
    public void facebookPredefinedEventsAreLoggedWithTheirParameters() {
        startGame();
        // Events logged during startup are counted so that only this test's calls are examined.
        int before = AppEventsLogger.loggedEvents().size();

        // Five calls yield four events because type 4 logs nothing. Type 0 becomes tutorial
        // completion with its content id and fb_success 1. Type 1 becomes a level written as the
        // text 5.0. Type 2 becomes a value of 250 with its content id. Type 7 becomes registration
        // with its method.
        analytics.LogFacebookPredefinedEvent(0, "", 0, "", "tutorial-1");
        analytics.LogFacebookPredefinedEvent(1, "", 5, "", "");
        analytics.LogFacebookPredefinedEvent(2, "", 250, "cue", "gold-cue");
        analytics.LogFacebookPredefinedEvent(4, "", 0, "", "");
        analytics.LogFacebookPredefinedEvent(7, "email", 0, "", "");

        List<Bundle> events = AppEventsLogger.loggedEvents();
        events = events.subList(before, events.size());
        assertEquals(4, events.size());
        assertEquals("fb_mobile_tutorial_completion", events.get(0).getString("_eventName"));
        assertEquals("tutorial-1", events.get(0).getString("fb_content_id"));
        assertEquals(1, events.get(0).getInt("fb_success"));
        assertEquals("5.0", events.get(1).getString("fb_level"));
        assertEquals(250, events.get(2).getDouble("_valueToSum"), 0);
        assertEquals("gold-cue", events.get(2).getString("fb_content_id"));
        assertEquals(Arrays.asList("fb_mobile_complete_registration", "email"),
                Arrays.asList(events.get(3).getString("_eventName"), events.get(3).getString("fb_registration_method")));
    }
}
