package com.elbelor.sdk;

import com.elbelor.sdk.event.EventModel;

/**
 * The SDK's inner services behind {@link ElbeLor}.
 */
public final class ElbeLorCore {

    ElbeLorCore() {
    }

    public void trackCampaign(String ask) {
        EventQueue.getInstance().addEvent(new EventModel().put("ask", ask), "trackCampaign(" + ask + ")");
    }

    /**
     * Called when an interstitial shows, to release the placement's ending interstitial. Nothing in
     * this SDK holds an ending interstitial back, so there is nothing to release.
     */
    public static void resetEndingInterstitialBlocking(String placement) {
    }
}
