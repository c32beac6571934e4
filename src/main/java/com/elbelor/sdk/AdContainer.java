/*
 * Pairs a placement name with its prepared ads; getAds returns the stored list itself, so changes
 * made through it show in the container.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.ad.Ad;

import java.util.ArrayList;

/**
 * The ads prepared for one placement.
 */
public class AdContainer {

    private final String placement;
    private final ArrayList<Ad> ads;

    public AdContainer(String placement, ArrayList<Ad> ads) {
        this.placement = placement;
        this.ads = ads;
    }

    public String getPlacement() {
        return placement;
    }

    public ArrayList<Ad> getAds() {
        return ads;
    }
}
