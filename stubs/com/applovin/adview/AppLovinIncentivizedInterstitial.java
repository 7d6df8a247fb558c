package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

/**
 * Stand-in for AppLovin's rewarded (incentivized) interstitial. A preload fills; a show displays
 * the ad, plays the video to its end, verifies the reward with the server and hides the ad, on
 * the main thread. The shown ad is used up.
 */
public class AppLovinIncentivizedInterstitial {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(Context context) {
        this.context = context;
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(context);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (listener != null) {
                    listener.adReceived(received);
                }
            }

            public void failedToReceiveAd(int errorCode) {
                if (listener != null) {
                    listener.failedToReceiveAd(errorCode);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context activity, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener, final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        // Here the whole ad runs at once with nothing on screen (display, full playback, a
        // verified reward with an empty response map, then hide), whereas AppLovin opens its ad
        // screen and each step waits on the user and its server.
        main.post(new Runnable() {
            public void run() {
                displayListener.adDisplayed(shown);
                playbackListener.videoPlaybackBegan(shown);
                rewardListener.userRewardVerified(shown, new HashMap<String, String>());
                playbackListener.videoPlaybackEnded(shown, 100, true);
                displayListener.adHidden(shown);
            }
        });
    }
}
