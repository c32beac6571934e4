package com.elbelor.sdk;

import com.elbelor.sdk.event.EventModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's inner services behind {@link ElbeLor}.
 */
public final class ElbeLorCore {

    /**
     * Placements whose ending interstitial is held back; an interstitial that shows releases it.
     */
    private static final Set<String> endingInterstitialBlocked = Collections.synchronizedSet(new HashSet<String>());

    ElbeLorCore() {
    }

    public void trackCampaign(String ask) {
        EventQueue.getInstance().addEvent(new EventModel().put("ask", ask), "trackCampaign(" + ask + ")");
    }

    public static void resetEndingInterstitialBlocking(String placement) {
        endingInterstitialBlocked.remove(placement);
    }
}
