package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;

/**
 * An ad network: banners through requestAd, interstitials through open and cache. When an item
 * has no ad, the adapter hands on to the controller's next passback item.
 */
public abstract class AdAdapter {

    public abstract void openInterstitial(Activity activity, PassbackItem currentItem, PassbackController passbackController);

    public abstract void cacheInterstitial(Context context, PassbackItem currentItem, PassbackController passbackController);

    public abstract boolean hasCachedInterstitial(String originalPlacement, String placement);

    public abstract PassbackItem getCachedPassbackItem(String originalPlacement, String placement);

    public abstract void removeCachedInterstitial(String originalPlacement, String placement);

    public abstract void requestAd(@NonNull AdRequestOptions options, PassbackItem passbackItem, @NonNull AdFlowListener listener);

    @NonNull
    public abstract String getName();

    /**
     * Opens the next passback item under the original placement; with none left the app hears
     * failed to open.
     */
    protected void openInterstitialNext(Activity activity, String originalPlacement, PassbackController passbackController) {
        final PassbackItem next = passbackController.popPassbackItem();
        if (next == null) {
            AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeNoAd);
            return;
        }
        next.setOriginalPlacement(originalPlacement);
        next.getAdAdapter().openInterstitial(activity, next, passbackController);
    }

    /**
     * Caches the next passback item under the original placement; with none left the app hears
     * failed to cache.
     */
    protected void cacheInterstitialNext(Context context, String originalPlacement, PassbackController passbackController) {
        final PassbackItem next = passbackController.popPassbackItem();
        if (next == null) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeNoAd);
            return;
        }
        next.setOriginalPlacement(originalPlacement);
        next.getAdAdapter().cacheInterstitial(context, next, passbackController);
    }
}
