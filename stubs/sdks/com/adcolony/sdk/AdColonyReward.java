/* Stand-in for the AdColony SDK: a reward of a zone. */
package com.adcolony.sdk;

public class AdColonyReward {

    private final String zoneId;
    private final String name;
    private final int amount;

    AdColonyReward(String zoneId, String name, int amount) {
        this.zoneId = zoneId;
        this.name = name;
        this.amount = amount;
    }

    public String getZoneID() {
        return zoneId;
    }

    /**
     * In this stub success always returns true, whereas in the AdColony SDK it reports whether the
     * reward was actually earned.
     */
    public boolean success() {
        return true;
    }

    public String getRewardName() {
        return name;
    }

    public int getRewardAmount() {
        return amount;
    }
}
