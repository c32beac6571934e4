/*
 * Stand-in for the AdColony SDK, an ad service that can't be had here: it fills an interstitial
 * request for a zone that configure was given, answers later on the main looper as the service
 * does, and has no reward for a zone unless a test sets one with setZoneReward.
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdColony {

    private static final Set<String> configuredZones = new HashSet<>();
    private static final Map<String, AdColonyReward> zoneRewards = new HashMap<>();
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        configuredZones.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (configuredZones.contains(zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone());
                }
            }
        });
        return true;
    }

    /**
     * For tests: the reward that the service gives for watching an ad of the zone.
     */
    public static void setZoneReward(String zoneId, String name, int amount) {
        zoneRewards.put(zoneId, new AdColonyReward(zoneId, name, amount));
    }

    static void rewardFor(String zoneId) {
        AdColonyReward reward = zoneRewards.get(zoneId);
        if (reward != null && rewardListener != null) {
            rewardListener.onReward(reward);
        }
    }
}
