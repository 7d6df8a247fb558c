/*
 * Forwards attribution changes from the Adjust SDK: it joins campaign and ad group into one name,
 * sends an install-source event to the analytics recorder when one exists, and passes tracker and
 * campaign to the native side.
 */
package com.lannotro.ftt;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

class AdjustAttributionListener implements OnAttributionChangedListener 
{
    AdjustAttributionListener(FTTAdjustTracker _tracker)
    {
    }

    @Override
    public void onAttributionChanged(AdjustAttribution _attribution) 
    {
        FTTAnalyticsManager analyticsManager = (FTTAnalyticsManager)FTTMainActivity.GetAnalyticsManager();
        // Joined with "::"; e.g. campaign "spring" and ad group "a1" give "spring::a1", and a null
        // field appears as the text "null".
        String campaignName = _attribution.campaign + "::" + _attribution.adgroup;
        String trackerName = _attribution.trackerName;
        String network = _attribution.network;
        String adid = _attribution.adid;

        // Next, update the Kinesis stream.
        KinesisEventRecorder recorder = analyticsManager.recorder;
        if (recorder != null)
        {
            recorder.sendInstallSourceEvent(trackerName, network, campaignName, adid);
        }
        
        // The native callback runs whether or not a recorder exists.
        FTTJNI.InstallSourceCB(_attribution.trackerName, campaignName);
    }
}
