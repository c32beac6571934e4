/* Stand-in for the AdColony SDK: a filled interstitial, shown by playing its callbacks. */
package com.adcolony.sdk;

public class AdColonyInterstitial {

    private final String zoneId;
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /**
     * The stand-in's ads don't expire.
     */
    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        listener.onOpened(this);
        AdColony.rewardFor(zoneId);
        listener.onClosed(this);
        return true;
    }
}
