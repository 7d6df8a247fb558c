/*
 * Robolectric tests of the ad networks. Each test starts the game, takes the activity's
 * FTTAdSupport and starts the networks, then drives one network and checks the engine calls that
 * GameHarness records. Tests call GameHarness.idle after each action whose callbacks they check.
 * GameHarness.calls returns the recorded calls of one name as strings, in the order they were
 * made, and the list keeps growing within a test. Placement 0 is the rewarded slot paying 10, and
 * placement 4 is the interstitial slot paying 0.
 */
package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adcolony.sdk.a_2;
import com.facebook.ads.AdError;
import com.google.android.gms.internal.ads.zzxu;
import com.lannotro.pool.MainActivity;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<MainActivity> controller;
    private FTTAdSupport ads;

    /**
     * Runs before every test, so each one gets a fresh game, ad object and started networks.
     * controller is kept for the activity and for lifecycle calls.
     */
    @Before
    public void startGame() {
        controller = GameHarness.start();
        ads = (FTTAdSupport) FTTMainActivity.GetAdSupport();
        FTTMainActivity.StartAdNetworks();
    }

    /**
     * Builds the expected reward record for a network that sends no extra details. For example,
     * reward(10, 0, true, "AdColony") gives rewardUser(10, 0, true, AdColony, , , -1, -1).
     */
    private static String reward(int amount, int placement, boolean adReward, String network) {
        return "rewardUser(" + amount + ", " + placement + ", " + adReward + ", " + network + ", , , -1, -1)";
    }

    @Test
    public void startUpConfiguresTheNetworks() {
        // After start-up, AdColony is on, a consent value has been committed to the Unity Ads
        // metadata, and the initialised app ID is ADMOB_APP_ID.
        assertTrue(ads.adColonyEnabled);
        assertEquals(Boolean.TRUE, MetaData.committed("gdpr.consent"));
        assertEquals("ADMOB_APP_ID", zzxu.zzpy().initializedAppId());
        // There are five placement slots, each with its own flag and AdColony ad entry.
        assertEquals(5, ads.placementFlags.length);
        assertEquals(5, ads.adColonyAds.length);
    }

    @Test
    public void adColonyCachesEachZoneAndPaysTheRewardedPlacement() {
        ads.InitialiseAdColony();
        GameHarness.idle();

        // Both zones report a successful cache, in zone order.
        assertEquals(Arrays.asList("cacheRewardedVideoSucceeded(0, 0)", "cacheRewardedVideoSucceeded(0, 1)"),
                GameHarness.calls("cacheRewardedVideoSucceeded"));
        assertTrue(ads.IsAdColonyAvailable());

        ads.PlayAdColonyVideo(0);
        // This is checked before idle, so the ad has to count as on screen as soon as play is
        // asked for.
        assertTrue(ads.AdOnScreen());
        GameHarness.idle();
        assertEquals(Collections.singletonList(reward(10, 0, true, "AdColony")), GameHarness.calls("rewardUser"));

        ads.ShowAdColonyInterstitial();
        GameHarness.idle();
        ads.ShowAdColonyInterstitial();
        GameHarness.idle();
        // Each interstitial show pays 0 on placement 4, and the earlier rewarded payment stays
        // first in the list.
        assertEquals("the closed zone was refilled and shows again", Arrays.asList(reward(10, 0, true, "AdColony"),
                reward(0, 4, true, "AdColony"), reward(0, 4, true, "AdColony")), GameHarness.calls("rewardUser"));
    }

    @Test
    public void anAdColonyZoneThatIsNotFilledIsReported() {
        a_2.a(controller.get(), "ADCOLONY_APP_ID", "ADCOLONY_ZONE_ID_1");

        ads.InitialiseAdColony();
        GameHarness.idle();

        // Only one cache failure is recorded. Placement 0 stays available while placement 4 does
        // not.
        assertEquals(Collections.singletonList("cacheRewardedVideoFailed(0, 1, 0)"), GameHarness.calls("cacheRewardedVideoFailed"));
        assertTrue(ads.IsAdColonyAvailable(0));
        assertFalse(ads.IsAdColonyAvailable(4));
    }

    @Test
    public void unityAdsPaysACompletedAdAndNothingForASkippedOne() {
        ads.InitialiseUnityAds();
        GameHarness.idle();
        assertTrue(ads.IsUnityAdsAvailable());

        ads.ShowUnityAds(0);
        // This is checked before idle runs.
        assertTrue(ads.IsUnityAdsDisplayed());
        GameHarness.idle();
        ads.ShowUnityAdsInterstitial();
        GameHarness.idle();
        // The finish callback is called directly for placement 1. A skipped ad pays 0 with
        // adReward false.
        ads.currentPlacement = 1;
        ads.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);

        assertEquals(Arrays.asList(reward(10, 0, true, "UnityAds"), reward(0, 4, true, "UnityAds"),
                reward(0, 1, false, "UnityAds")), GameHarness.calls("rewardUser"));
        // Once all callbacks have run, no ad is on screen.
        assertFalse(ads.AdOnScreen());
    }

    @Test
    public void facebookPaysOnlyWhenItsServerConfirmsTheReward() {
        ads.InitialiseFacebook(true, true);
        GameHarness.idle();
        // Both Facebook ad types report a successful cache.
        assertEquals(2, GameHarness.calls("cacheRewardedVideoSucceeded").size());
        assertTrue(ads.IsFacebookVideoAvailable(0, false));

        ads.onRewardedVideoCompleted();
        // A completion callback before any show pays nothing.
        assertTrue(GameHarness.calls("rewardUser").isEmpty());

        ads.ShowFacebookVideo(0);
        GameHarness.idle();
        // After a real show of placement 0, exactly one reward of 10 arrives.
        assertEquals(Collections.singletonList(reward(10, 0, true, "Facebook")), GameHarness.calls("rewardUser"));
        assertTrue("the rewarded ad is loaded again", ads.IsFacebookVideoAvailable(0, false));

        ads.ShowFacebookVideo(4);
        GameHarness.idle();
        // get(1) is the second reward overall, because the list still holds the first.
        assertEquals(reward(0, 4, true, "Facebook"), GameHarness.calls("rewardUser").get(1));
        assertTrue("the interstitial is loaded again", ads.IsFacebookVideoAvailable(4, false));
    }

    @Test
    public void aFacebookErrorIsReportedAsACacheFailure() {
        ads.InitialiseFacebook(true, false);
        // The error callback is called directly with a null ad. Code 1001 becomes the last
        // argument of the failure record, and caching stops.
        ads.onError(null, new AdError(1001, "No fill"));

        assertEquals(Collections.singletonList("cacheRewardedVideoFailed(3, 0, 1001)"), GameHarness.calls("cacheRewardedVideoFailed"));
        assertFalse(ads.IsFacebookVideoCaching());
    }

    @Test
    public void appLovinPaysAVerifiedFullyWatchedVideo() {
        ads.InitialiseAppLovin();
        GameHarness.idle();
        assertTrue(ads.IsAppLovinVideoAvailable(true));

        ads.ShowAppLovinVideo(0);
        GameHarness.idle();
        // Playback ends at 40 percent viewed and not fully watched. This adds a record of 0 with
        // adReward false after the verified reward of 10.
        ads.appLovinPlaybackListener.videoPlaybackEnded(null, 40, false);

        assertEquals(Arrays.asList(reward(10, 0, true, "AppLovin"), reward(0, 0, false, "AppLovin")),
                GameHarness.calls("rewardUser"));
        assertTrue("the next ad is loaded", ads.IsAppLovinVideoAvailable(false));
    }

    @Test
    public void anAppLovinLoadThatFailsIsReported() {
        ads.InitialiseAppLovin();
        ads.appLovinLoadListener.failedToReceiveAd(204);

        // The load error code 204 is passed through as the last argument of the failure record.
        assertEquals(Collections.singletonList("cacheRewardedVideoFailed(0, 0, 204)"), GameHarness.calls("cacheRewardedVideoFailed"));
        assertFalse(ads.IsAppLovinVideoCaching());
    }

    @Test
    public void appLovinInterstitialsShowAndRestoreTheFullScreen() {
        ads.InitialiseAppLovin();
        FTTAppLovinManager.Init();
        GameHarness.idle();
        assertTrue(FTTAppLovinManager.IsAvailable());

        FTTAppLovinManager.ShowInterstitial();
        GameHarness.idle();

        // Once idle has run, the interstitial is no longer displaying, and the window's layout
        // flags are back to stable, hidden-navigation and fullscreen.
        assertFalse(FTTAppLovinManager.IsDisplaying());
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                controller.get().getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void adMobPaysAnEarnedRewardWithItsPingBack() {
        ads.InitialiseAdMob();
        GameHarness.idle();
        // AdMob reports one successful cache.
        assertEquals(Collections.singletonList("cacheRewardedVideoSucceeded(4, 0)"), GameHarness.calls("cacheRewardedVideoSucceeded"));
        assertTrue(ads.IsAdMobVideoAvailable(0, false));

        ads.ShowAdMobVideo(0, true);
        GameHarness.idle();

        String adapter = com.google.android.gms.ads.y.c_2.class.getName();
        assertEquals(Collections.singletonList("videoAboutToPlay(" + adapter + ")"), GameHarness.calls("videoAboutToPlay"));
        assertEquals(Collections.singletonList("MediatedVideo(" + adapter + ")"), GameHarness.calls("MediatedVideo"));
        // The class name held in adapter appears in all three records. The reward carries it with
        // USD and two zeros, where other networks send -1.
        assertEquals(Collections.singletonList("rewardUser(10, 0, true, AdMob, " + adapter + ", USD, 0, 0)"),
                GameHarness.calls("rewardUser"));
        assertTrue("the next rewarded ad is loaded", ads.IsAdMobVideoAvailable(0, false));
    }

    @Test
    public void anAdMobInterstitialPingsBackOncePerLoadedAd() {
        ads.InitialiseAdMob();
        GameHarness.idle();
        assertTrue(ads.IsAdMobInterstitialAvailable());

        ads.ShowAdMobInterstitial(false);
        GameHarness.idle();

        // One pingback per interstitial shown. ShowAdMobVideo on placement 4 also shows one, which
        // adds the second pingback and a reward of 0 on placement 4.
        assertEquals(1, GameHarness.calls("AdMobInterstitialPingback").size());
        assertTrue("the next interstitial is loaded", ads.IsAdMobInterstitialAvailable());
        ads.ShowAdMobVideo(4, false);
        GameHarness.idle();
        assertEquals(2, GameHarness.calls("AdMobInterstitialPingback").size());
        assertEquals(Collections.singletonList("rewardUser(0, 4, true, AdMob, , , -1, -1)"), GameHarness.calls("rewardUser"));
    }

    @Test
    public void anAdMobLoadThatFailsIsReported() {
        ads.InitialiseAdMob();
        GameHarness.idle();

        ads.adMobRewardLoadCallback.a(3);

        // The recorded failure carries code 3, and placement 0 is then unavailable.
        assertEquals(Collections.singletonList("cacheRewardedVideoFailed(4, 0, 3)"), GameHarness.calls("cacheRewardedVideoFailed"));
        assertFalse(ads.IsAdMobVideoAvailable(0, false));
    }

    @Test
    public void theAudienceInterstitialManagerCachesShowsAndCachesTheNext() {
        // The audience manager comes from the activity and is a separate object from ads.
        FTTFBAudienceManager manager = (FTTFBAudienceManager) FTTMainActivity.GetFBAudienceManager();
        manager.SetInterstitialTestID("test-device");
        GameHarness.idle();
        // An interstitial is expected once the test ID is set and idle has run.
        assertTrue(manager.IsInterstitialAvailable());

        manager.ShowInterstitial();
        GameHarness.idle();
        // Right after the show and one idle it is no longer displaying, and a second idle is
        // needed before the next one is available.
        assertFalse(manager.IsInterstitialDisplaying());
        GameHarness.idle();
        assertTrue(manager.IsInterstitialAvailable());

        controller.pause().stop().destroy();
        // Tearing down the activity releases the manager, so it reports that it is not
        // initialised.
        assertFalse(manager.IsInterstitialInitialised());
    }
}
