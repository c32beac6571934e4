/*
 * Holds one earned reward as fixed values: its type, a name, an amount and an extra string. Video
 * is its only type, and rewards reach the app as a list in onRequestedReward.
 */
package com.elbelor.sdk;

/**
 * A reward that the user earned, for example by watching a video ad.
 */
public class VPReward {

    public enum RewardType {
        Video
    }

    private final RewardType type;
    private final String name;
    private final int amount;
    private final String extra;

    public VPReward(RewardType type, String name, int amount, String extra) {
        this.type = type;
        this.name = name;
        this.amount = amount;
        this.extra = extra;
    }

    public RewardType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public String getExtra() {
        return extra;
    }
}
