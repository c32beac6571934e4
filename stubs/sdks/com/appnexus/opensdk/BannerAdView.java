/*
 * Stand-in for the AppNexus SDK: a banner view that loads later on the main looper, as the
 * service does. It fills unless its placement id is empty; it shows no ad content.
 */
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BannerAdView extends AdView {

    private String placementId;
    private int adWidth;
    private int adHeight;
    private AdListener adListener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementId) {
        this.placementId = placementId;
    }

    public void setAdSize(int width, int height) {
        adWidth = width;
        adHeight = height;
    }

    /** The stand-in loads once and doesn't refresh. */
    public void setAutoRefreshInterval(int interval) {
    }

    /** The stand-in shows no content, so these display settings don't apply to it. */
    public void setShouldServePSAs(boolean shouldServePSAs) {
    }

    public void setResizeAdToFitContainer(boolean resizeAdToFitContainer) {
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean loadAdOffscreen() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty()) {
                    adListener.onAdRequestFailed(BannerAdView.this, ResultCode.INVALID_REQUEST);
                } else {
                    adListener.onAdLoaded(BannerAdView.this);
                }
            }
        });
        return true;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    public void activityOnDestroy() {
        removeAllViews();
    }
}
