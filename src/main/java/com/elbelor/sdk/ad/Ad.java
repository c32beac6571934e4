/*
 * Holds one prepared ad's placement and size, fixed when it is built, plus two changeable fields:
 * a valid-checked flag, false until set, and the AdViewRepresenter, null until set, that the app
 * uses to put the ad into a VPAdView.
 */
package com.elbelor.sdk.ad;

import com.elbelor.sdk.AdDimension;

/**
 * One ad prepared for a placement. Its AdViewRepresenter shows it in a VPAdView.
 */
public class Ad {

    private final String placement;
    private final AdDimension dimension;
    private boolean validChecked;
    private AdViewRepresenter adViewRepresenter;

    public Ad(String placement, AdDimension dimension) {
        this.placement = placement;
        this.dimension = dimension;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDimension getDimension() {
        return dimension;
    }

    public boolean isValidChecked() {
        return validChecked;
    }

    public void setValidChecked(boolean validChecked) {
        this.validChecked = validChecked;
    }

    public AdViewRepresenter getAdViewRepresenter() {
        return adViewRepresenter;
    }

    public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
        this.adViewRepresenter = adViewRepresenter;
    }
}
