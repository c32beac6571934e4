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
    private int autoRefreshInterval;
    private boolean shouldServePSAs;
    private boolean resizeAdToFitContainer;
    private boolean opensNativeBrowser;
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

    public void setAutoRefreshInterval(int interval) {
        autoRefreshInterval = interval;
    }

    public void setShouldServePSAs(boolean shouldServePSAs) {
        this.shouldServePSAs = shouldServePSAs;
    }

    public void setResizeAdToFitContainer(boolean resizeAdToFitContainer) {
        this.resizeAdToFitContainer = resizeAdToFitContainer;
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
        this.opensNativeBrowser = opensNativeBrowser;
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
