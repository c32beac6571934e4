/*
 * Serves interstitials and banners through the Audience Network SDK. Interstitials live in a map
 * keyed by the original placement. Opening one either shows an entry that has already loaded or
 * loads a new one and shows it on arrival. Caching loads an ad and registers this adapter with
 * AdAdapterSelector. A load error removes the entry and passes the request to the next adapter,
 * and a dismissal reports the close and removes it too. Banner requests go to the main thread,
 * where a list of weakly held contexts allows one banner per context, the requested dimension is
 * mapped to an SDK AdSize, and the result goes to the AdFlowListener. The returned Ad's
 * AdViewRepresenter releases that context slot when it is destroyed.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ElbeLorCore;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookAudienceNetworkAdapter extends AdAdapter {

    /**
     * Pairs the SDK interstitial with the passback item whose cache validity hasCachedInterstitial
     * checks.
     */
    private static class AdInfo {

        InterstitialAd interstitialAd;

        PassbackItem passbackItem;

        AdInfo(InterstitialAd interstitialAd, PassbackItem passbackItem) {
            this.interstitialAd = interstitialAd;
            this.passbackItem = passbackItem;
        }
    }

    /**
     * An entry is put before loadAd runs and is removed on a load error or on dismissal, so a
     * placement counts as present for the whole time its ad is loading or waiting to be shown.
     */
    private Map<String, AdInfo> interstitialAdMap;

    // Contexts that currently hold a banner; only one banner per context is allowed
    private List<WeakReference<Context>> bannerContextList;

    FacebookAudienceNetworkAdapter() {
        interstitialAdMap = new HashMap<>();

        bannerContextList = new ArrayList<>();
    }

    @Override
    @NonNull
    public String getName() {
        return "facebook";
    }

    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem,
                                 @NonNull final PassbackController passbackController) {
        // Looper.myLooper() is null on a thread without a looper, so only the main looper takes
        // this branch; any other thread re-posts the call through the Handler below.
        Looper looper = Looper.myLooper();
        if (looper != null && looper.equals(Looper.getMainLooper())) {
            ElbeLor vp = ElbeLor.getInstance();
            ElbeLor.ElbeLorListener listener = vp.getListener();

            final String originalPlacement = currentItem.getOriginalPlacement();

            if (StringUtils.isNotEmpty(originalPlacement)) {
                if (interstitialAdMap.containsKey(originalPlacement)) {
                    AdInfo info = interstitialAdMap.get(originalPlacement);

                    if (info != null) {
                        // A loaded entry is shown at once. An entry still loading fails the open
                        // with VPErrorTypeRequestedTooSoon and does not start a second load.
                        if (info.interstitialAd.isAdLoaded()) {
                            if (listener != null) {
                                // Exceptions from the host's listener are swallowed so they cannot
                                // stop the ad from being shown.
                                try {
                                    listener.onReadyToOpenInterstitial(vp, originalPlacement);
                                } catch (Exception ignore) {
                                }
                            }

                            // Blocking for the placement is reset before show(), on this cached
                            // path just as on the fresh-load path below.
                            ElbeLorCore.resetEndingInterstitialBlocking(originalPlacement);
                            info.interstitialAd.show();
                        } else {
                            AdManager.getInstance().executeCallbackFailedToOpenInterstitial(
                                    activity, originalPlacement,
                                    ErrorCode.VPErrorTypeRequestedTooSoon
                            );
                        }

                        // Returns after either outcome, so an existing entry never leads to a new
                        // InterstitialAd.
                        return;
                    }
                }
            }

            String placement = currentItem.getPlacement();
            // With no usable entry, a new ad is built for the passback item's network placement
            // and shown as soon as it loads.
            final InterstitialAd interstitialAd = new InterstitialAd(activity, placement);

            // Registered before loading, so a second open for the same placement during the load
            // finds the entry, sees isAdLoaded() false and fails with VPErrorTypeRequestedTooSoon.
            interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On failure the entry is dropped, so the next item or a later open starts a
                    // new load, and the request moves to the next adapter.
                    cleanUp(originalPlacement);

                    openInterstitialNext(activity, originalPlacement, passbackController);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The host may cancel the open while the ad is loading. In that case the ad is
                    // not shown and the loaded entry stays in the map, so a later open for the
                    // placement takes the cached path above.
                    final boolean isCancelled = AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement);
                    if (isCancelled) {
                        AdManager.getInstance().executeCallbackFailedToOpenInterstitial(
                                activity, originalPlacement,
                                ErrorCode.VPErrorTypeCanceledByHandler
                        );
                    } else {
                        if (listener != null) {
                            try {
                                listener.onReadyToOpenInterstitial(vp, originalPlacement);
                            } catch (Exception ignore) {
                            }
                        }

                        ElbeLorCore.resetEndingInterstitialBlocking(originalPlacement);
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Reports the close under this adapter's name, "facebook", then drops the
                    // entry so the next open or cache starts a new load.
                    AdManager.getInstance().executeCallbackClosedInterstitial(
                            originalPlacement, getName()
                    );

                    cleanUp(originalPlacement);
                }
            });

            interstitialAd.loadAd();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
        }
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem,
                                  @NonNull final PassbackController passbackController) {
        Looper looper = Looper.myLooper();
        // Same main-looper check and re-post as openInterstitial.
        if (looper != null && looper.equals(Looper.getMainLooper())) {
            final String placement = currentItem.getPlacement();

            final String originalPlacement = currentItem.getOriginalPlacement();

            // Any existing entry, whether loading or loaded, fails the request with
            // VPErrorTypeCachedInterstitialExists. An empty original placement skips this check.
            if (StringUtils.isNotEmpty(originalPlacement)) {
                if (interstitialAdMap.containsKey(originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToCacheInterstitial(
                            originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists
                    );

                    return;
                }
            }

            final InterstitialAd interstitialAd = new InterstitialAd(context, placement);

            // Adding the entry before the load marks the placement as busy, so a repeated cache
            // call during the load hits the exists check above.
            interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // On failure the entry is dropped, and caching moves to the next adapter.
                    cleanUp(originalPlacement);

                    cacheInterstitialNext(context, originalPlacement, passbackController);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The load time is stamped on the passback item before this adapter is
                    // registered with the selector and the cached callback fires.
                    currentItem.setCacheTimestamp(System.currentTimeMillis());
                    AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(
                            originalPlacement, FacebookAudienceNetworkAdapter.this
                    );

                    AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AdManager.getInstance().executeCallbackClosedInterstitial(
                            originalPlacement, getName()
                    );

                    cleanUp(originalPlacement);
                }
            });

            interstitialAd.loadAd();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
        }
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {
        if (StringUtils.isNotEmpty(originalPlacement)) {
            if (interstitialAdMap.containsKey(originalPlacement)) {
                AdInfo info = interstitialAdMap.get(originalPlacement);

                // Needs a loaded ad and a still-valid cache on its passback item; an entry that is
                // still loading gives false.
                return info.interstitialAd.isAdLoaded() && info.passbackItem.isValidCache();
            }
        }

        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        AdInfo info = interstitialAdMap.get(originalPlacement);
        return info != null ? info.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {
        interstitialAdMap.remove(originalPlacement);
    }

    /**
     * Contexts are held weakly so an activity can be collected; cleared references stay in the
     * list until a matching remove.
     */
    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<>(context));
    }

    /**
     * Compares by identity (==), so only the same Context object counts as holding a banner.
     */
    private boolean existsHoldedBannerContext(Context context) {
        for (WeakReference<Context> contextWeakReference : bannerContextList) {
            if (contextWeakReference.get() == context) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes at most the first matching reference and returns straight after the remove, so the
     * loop never goes on to the next element after changing the list.
     */
    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> contextWeakReference : bannerContextList) {
            if (contextWeakReference.get() == context) {
                bannerContextList.remove(contextWeakReference);
                return;
            }
        }
    }

    @Override
    @WorkerThread
    public void requestAd(@NonNull final AdRequestOptions options, final PassbackItem currentItem,
                          @NonNull final AdFlowListener adFlowListener) {
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options, final PassbackItem item,
                                   @NonNull final AdFlowListener adFlowListener) {
        // A second banner request for a context that already holds one gets noAd at once.
        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
        } else {
            // The slot is claimed before the size check and released again if the dimension is not
            // supported.
            addHoldedBannerContext(options.getContext());

            AdSize adSize;
            // BANNER maps to BANNER_HEIGHT_50 and MEDIUM_RECTANGLE to RECTANGLE_HEIGHT_250; any
            // other dimension frees the slot and reports noAd.
            if (options.getDimension().equals(AdDimension.BANNER)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else {
                if (options.getDimension().equals(AdDimension.MEDIUM_RECTANGLE)) {
                    adSize = AdSize.RECTANGLE_HEIGHT_250;
                } else {
                    removeHoldedBannerContext(options.getContext());
                    adFlowListener.fromUiThread().noAd();
                    return;
                }
            }

            final com.elbelor.sdk.ad.Ad facebookAd = new com.elbelor.sdk.ad.Ad(
                    options.getPlacement(), options.getDimension()
            );

            String placement = item.getPlacement();
            // The SDK view uses the request's context and the passback item's network placement.
            final AdView adView = new AdView(options.getContext(), placement, adSize);

            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Freeing the slot on error lets a later request for the same context try
                    // again.
                    removeHoldedBannerContext(options.getContext());

                    adFlowListener.fromUiThread().noAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    List<com.elbelor.sdk.ad.Ad> ads = new ArrayList<>();
                    ads.add(facebookAd);
                    // filled() is sent on each load callback, and the context slot stays held
                    // until the representer's destroy.
                    adFlowListener.fromUiThread().filled(ads);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            facebookAd.setAdViewRepresenter(new AdViewRepresenter() {
                // Weakly held, so every method that uses the view first checks it is still there.
                private WeakReference<AdView> viewRef = new WeakReference<>(adView);

                private VPAdView.Listener listener;

                @Override
                public void addViewToParent(VPAdView parentView, VPAdView.Listener listener) {
                    FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER
                    );

                    if (viewRef.get() != null) {
                        // The view is added centred with wrap-content size.
                        parentView.addView(viewRef.get(), containerLayoutParams);
                    }

                    this.listener = listener;

                    // onLoaded is called even if the view has already been collected.
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                // resume and pause do nothing for this SDK view.
                @Override
                public void resume() {

                }

                @Override
                public void pause() {

                }

                @Override
                public void destroy() {
                    if (viewRef.get() != null) {
                        // The slot is found by the view's own context and freed before the SDK
                        // view is destroyed. If the view has been collected, no slot is freed
                        // here.
                        removeHoldedBannerContext(viewRef.get().getContext());
                        viewRef.get().destroy();
                    }

                    if (listener != null) listener.onClosed();
                }

                @Override
                public int getWidth() {
                    // Width and height come from the chosen AdSize rather than the rendered view,
                    // so they do not depend on the view still existing; for BANNER_HEIGHT_50 the
                    // height is 50.
                    return adSize.getWidth();
                }

                @Override
                public int getHeight() {
                    return adSize.getHeight();
                }

                @Override
                public VPAdView.Listener getAdViewListener() {
                    return listener;
                }
            });

            // Starts the load; the result arrives through the AdListener set above.
            adView.loadAd();
        }
    }

}
