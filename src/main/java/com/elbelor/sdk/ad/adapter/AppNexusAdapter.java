/*
 * Serves banners through the AppNexus SDK and hands every interstitial open or cache request
 * straight to the next adapter in the passback chain. requestAd moves to the main thread, where a
 * BannerAdView is built from the passback item's placement and size and loaded offscreen. Its
 * listener reports a single fill or no-ad result to the AdFlowListener. The returned Ad carries an
 * AdViewRepresenter that later attaches the view to a VPAdView and forwards pause, resume and
 * destroy to it. The cache query methods read and remove entries of a map keyed by the original
 * placement.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppNexusAdapter extends AdAdapter {

    /**
     * Stage of an interstitial entry; hasCachedInterstitial counts only Loaded as usable.
     */
    private enum AdStatus {
        Loading,
        Loaded,
        Shown
    }

    private static class AdInfo {

        InterstitialAdView adView;
        AdStatus status;

        PassbackItem passbackItem;

        AdInfo(InterstitialAdView adView, AdStatus status, PassbackItem passbackItem) {
            this.adView = adView;
            this.status = status;
            this.passbackItem = passbackItem;
        }
    }

    private static final String TAG = "AppNexusAdapter";

    /**
     * Keyed by the original placement, so a HashMap holds at most one entry per placement and a
     * second put replaces the first.
     */
    private Map<String, AdInfo> interstitialAdMap;

    AppNexusAdapter() {
        interstitialAdMap = new HashMap<>();

        // Set in the constructor so that SDK requests made after the adapter exists use HTTPS.
        SDKSettings.useHttps(true);
    }

    @Override
    @NonNull
    public String getName() {
        return "appnexus";
    }

    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    /**
     * Interstitials are not served by this adapter; the request is passed on to the next adapter.
     */
    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem,
                                 @NonNull final PassbackController passbackController) {
        // Off the main thread the call re-posts itself with the same arguments and returns, so the
        // forwarding below runs once, on the main thread.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        String originalPlacement = currentItem.getOriginalPlacement();

        // The chain is continued under the original placement, the key every adapter uses for this
        // request.
        openInterstitialNext(activity, originalPlacement, passbackController);
    }

    /**
     * Interstitials are not cached by this adapter; the request is passed on to the next adapter.
     */
    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem,
                                  @NonNull final PassbackController passbackController) {

        // Same main-thread hop as openInterstitial: the first call returns at once and the posted
        // copy does the work.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        String originalPlacement = currentItem.getOriginalPlacement();

        cacheInterstitialNext(context, originalPlacement, passbackController);
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {
        // An empty original placement gives false without any map lookup.
        if (StringUtils.isNotEmpty(originalPlacement)) {
            if (interstitialAdMap.containsKey(originalPlacement)) {
                AdInfo info = interstitialAdMap.get(originalPlacement);

                // Both conditions must hold; an entry still Loading, or one whose passback item
                // reports an expired cache, gives false.
                return info.status == AdStatus.Loaded && info.passbackItem.isValidCache();
            }
        }

        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        // Returns null when there is no entry for the placement.
        AdInfo info = interstitialAdMap.get(originalPlacement);
        return info != null ? info.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {
        interstitialAdMap.remove(originalPlacement);
    }


    @Override
    @WorkerThread
    public void requestAd(@NonNull final AdRequestOptions options, final PassbackItem currentItem,
                          @NonNull final AdFlowListener adFlowListener) {
        // Always posts, even when already on the main thread, because the banner view must be
        // created there; the call returns at once and the result arrives through adFlowListener.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options, @NonNull final PassbackItem item,
                                   @NonNull final AdFlowListener adFlowListener) {
        final BannerAdView bannerAdView = new BannerAdView(options.getContext());
        // The Ad is labelled with the request's own placement and dimension, while the network
        // placement ID and size below come from the passback item.
        final Ad appnexusAd = new Ad(options.getPlacement(), options.getDimension());

        bannerAdView.setPlacementID(item.getPlacement());
        bannerAdView.setAdSize(item.getAdDimension().getPlacementWidth(), item.getAdDimension().getPlacementHeight());
        // 60000 ms, so the SDK reloads the banner every 60 seconds and calls onAdLoaded or
        // onAdRequestFailed again each time.
        bannerAdView.setAutoRefreshInterval(60000);
        // Lets the SDK fill the slot with public service ads when no paid ad is available.
        bannerAdView.setShouldServePSAs(true);
        bannerAdView.setResizeAdToFitContainer(true);
        bannerAdView.setOpensNativeBrowser(true);

        bannerAdView.setAdListener(new AdListener() {
            // Ensures the flow listener is notified only once per request
            private boolean filled = false;
            @Override
            public void onAdLoaded(AdView adView) {
                // Auto refresh fires onAdLoaded again every 60 seconds; the flag keeps filled()
                // from being sent more than once per request.
                if (!filled) {
                    VPLog.cp(TAG, "App Nexus Request is filled");

                    List<Ad> ads = new ArrayList<>();
                    ads.add(appnexusAd);
                    adFlowListener.fromUiThread().filled(ads);
                    filled = true;
                }
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                if (!filled) {
                    VPLog.cp(TAG, "App Nexus Request is failed : " + resultCode);

                    adFlowListener.fromUiThread().noAd();
                }
                // Set after a failure as well, so once noAd has been sent a later successful
                // refresh is not reported: fail first, succeed 60 s later, and the flow listener
                // hears only noAd.
                filled = true;
            }

            @Override
            public void onAdExpanded(AdView adView) {

            }

            @Override
            public void onAdCollapsed(AdView adView) {

            }

            @Override
            public void onAdClicked(AdView adView) {

            }
        });

        appnexusAd.setAdViewRepresenter(new AdViewRepresenter() {

            // The weak reference lets the banner be collected; each method below checks for null
            // and does nothing, or returns 0, once it is gone.
            private WeakReference<BannerAdView> viewRef = new WeakReference<>(bannerAdView);

            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView container, VPAdView.Listener listener) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;

                // A view in another parent is taken out of it and attached here. A view already
                // inside this container is left where it is.
                if (viewRef.get() != null) {
                    if (viewRef.get().getParent() != null) {
                        if (viewRef.get().getParent() != container) {
                            ((ViewGroup) viewRef.get().getParent()).removeView(viewRef.get());
                            container.addView(viewRef.get(), layoutParams);
                        }
                    } else {
                        container.addView(viewRef.get(), layoutParams);
                    }
                }

                // The listener is kept for destroy and getAdViewListener, and onLoaded is called
                // even if the view has already been collected.
                this.listener = listener;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    // Passes the host activity's lifecycle on to the banner view.
                    viewRef.get().activityOnResume();
                }
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().activityOnPause();
                }
            }

            @Override
            public void destroy() {
                // The view is torn down first, then the stored listener is told the ad closed.
                if (viewRef.get() != null) {
                    viewRef.get().activityOnDestroy();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                // Size reported by the SDK view, or 0 once the view has been collected.
                return viewRef.get() != null ? viewRef.get().getAdWidth() : 0;
            }

            @Override
            public int getHeight() {
                return viewRef.get() != null ? viewRef.get().getAdHeight() : 0;
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        });

        // Loads without the view being on screen; addViewToParent attaches it only after filled()
        // has handed the Ad to the flow.
        bannerAdView.loadAdOffscreen();
    }

}
