/*
 * Connects the Google Mobile Ads interstitial and banner views to the SDK's adapter interface. For
 * interstitials, openInterstitial and cacheInterstitial run on the main thread and store one
 * AdInfo per original placement in interstitialAdMap, built with getDefaultAdRequestBuilder. The
 * same map is read by hasCachedInterstitial, getCachedPassbackItem and removeCachedInterstitial. A
 * failed load removes the entry and passes the PassbackController on to the next item, and a
 * closed ad also removes its entry. For banners, requestAd posts to requestAdUiThread, which
 * allows one banner per Context via bannerContextList and wraps the AdView in an Ad whose
 * representer attaches, pauses, resumes and destroys it.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ElbeLorCore;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The name returned by getName is passed with every close callback, so the close can be linked to
 * this adapter.
 */
class GoogleAdXAdapter extends AdAdapter {
    /**
     * An entry exists from the moment a load starts until it fails, closes or is removed, so a
     * present key can mean a loading, loaded or cached ad. The map is unsynchronized; open and
     * cache touch it only after moving to the main thread.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<>();
    // Contexts that currently hold a banner; only one banner request per context at a time.
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    /**
     * The passback item is kept next to the ad so that hasCachedInterstitial can check the item's
     * TTL and getCachedPassbackItem can return the item that started the load.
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
     * The entry is removed by placement only, so a later open or cache call for the same placement
     * creates a new InterstitialAd.
     */
    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem,
                                 @NonNull final PassbackController passbackController) {
        // Google ad objects are built and shown here, so calls from other threads re-post
        // themselves with the same arguments and return at once; the work continues in the posted
        // call.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener vpListener = vp.getListener();

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // Reuse path. A loaded ad is shown at once, and one still loading is reported as requested
        // too soon. In any other state the method also returns here without starting a new load.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            final AdInfo info = interstitialAdMap.get(originalPlacement);
            if (info != null) {
                if (info.interstitialAd.isLoaded()) {
                    if (null != vpListener) {
                        // The listener is told before the ad is shown, and any exception it throws
                        // is swallowed so the show still happens.
                        try {
                            vpListener.onReadyToOpenInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                            /* Ignored */
                        }
                    }
                    ElbeLorCore.resetEndingInterstitialBlocking(originalPlacement);
                    info.interstitialAd.show();
                } else if (info.interstitialAd.isLoading()) {
                    // Still loading; report this request as too soon.
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement,
                            ErrorCode.VPErrorTypeRequestedTooSoon);
                }

                return;
            }
        }

        // The entry is stored before loadAd, so a cache or open call for this placement made
        // during the load takes the reuse or duplicate path. An empty placement skips that check,
        // and each call then overwrites the entry.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A cancelled request is reported but not shown, and its entry stays in the map. A
                // later open for the same placement finds it loaded at the reuse path and shows
                // it.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    // Request has been cancelled.
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement,
                            ErrorCode.VPErrorTypeCanceledByHandler);
                } else {
                    if (null != vpListener) {
                        try {
                            vpListener.onReadyToOpenInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                            /* Ignored */
                        }
                    }
                    ElbeLorCore.resetEndingInterstitialBlocking(originalPlacement);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdOpened() {
                // Nothing to do
            }

            @Override
            public void onAdClosed() {
                // The close callback runs before the entry is dropped, so the next open for this
                // placement starts a fresh load.
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {
                // Nothing to do
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The entry is dropped before the next passback item is tried, so a next item on
                // this adapter starts a fresh load.
                cleanUp(originalPlacement);
                openInterstitialNext(activity, originalPlacement, passbackController);
            }
        });

        interstitialAd.loadAd(getDefaultAdRequestBuilder(currentItem).build());
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem,
                                  @NonNull final PassbackController passbackController) {
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // Any existing entry blocks caching, even one that is still loading or was started by
        // openInterstitial.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement,
                    ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        }

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // mark as cached.
                currentItem.setCacheTimestamp(System.currentTimeMillis());
                // The timestamp is taken when loading finishes, so the TTL in isValidCache counts
                // from load time. For example, with a 60000 ms TTL, an ad that loads at t=10000 ms
                // is valid until just before t=70000 ms.
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement,
                        GoogleAdXAdapter.this);
                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

            @Override
            public void onAdOpened() {
                // Nothing to do
            }

            @Override
            public void onAdClosed() {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {
                // Nothing to do
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the entry is removed, then the next passback item is tried, so neither
                // it nor a later cache call is rejected as a duplicate.
                cleanUp(originalPlacement);
                cacheInterstitialNext(context, originalPlacement, passbackController);
            }
        });

        interstitialAd.loadAd(getDefaultAdRequestBuilder(currentItem).build());
    }

    /**
     * A cache counts only if the ad has finished loading and the item's TTL has not run out. The
     * original placement is the map key.
     */
    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            final AdInfo info = interstitialAdMap.get(originalPlacement);
            if (info.interstitialAd.isLoaded() && info.passbackItem.isValidCache()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored item even if its ad has not loaded or its TTL has expired, and null when
     * no entry exists.
     */
    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        final AdInfo info = interstitialAdMap.get(originalPlacement);
        return (info != null) ? info.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {
        // The InterstitialAd itself is not destroyed here; its listener stays attached.
        interstitialAdMap.remove(originalPlacement);
    }

    private void addHoldedBannerContext(Context context) {
        // Weak references let a finished Activity be collected while it is still listed. Entries
        // are compared by identity, not equals.
        bannerContextList.add(new WeakReference<>(context));
    }

    private boolean existsHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context)
                return true;
        }
        return false;
    }

    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context) {
                // The loop returns right after removing, so changing the list inside the for-each
                // cannot raise a ConcurrentModificationException. Only the first matching
                // reference is removed.
                bannerContextList.remove(ref);
                return;
            }
        }
    }

    @Override
    @WorkerThread
    public void requestAd(@NonNull final AdRequestOptions options,
                          @NonNull final PassbackItem currentItem,
                          @NonNull final AdFlowListener adFlowListener) {
        // The work is always posted, even when already on the main thread. This differs from the
        // interstitial methods, which check first, so the request runs on a later message-loop
        // turn.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    @NonNull
    private AdRequest.Builder getDefaultAdRequestBuilder(final PassbackItem adItem) {
        // When userInfo is null, no gender or birthday is set, but the child-directed tag below is
        // still applied.
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        final Map<String, String> userInfo = ElbeLor.getUserInfo();
        if (userInfo != null) {
            String gender = userInfo.get(ElbeLor.KEY_USER_INFO_GENDER);
            // The match ignores case, so "m" and "F" count. A missing or other value sends an
            // explicit unknown gender instead of leaving it unset.
            if (StringUtils.isSameIgnoreCase(gender, "M")) {
                requestBuilder.setGender(AdRequest.GENDER_MALE);
            } else if (StringUtils.isSameIgnoreCase(gender, "F")) {
                requestBuilder.setGender(AdRequest.GENDER_FEMALE);
            } else {
                requestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
            }

            final String bday = userInfo.get(ElbeLor.KEY_USER_INFO_BIRTHDAY);
            if ((StringUtils.isNotEmpty(bday)) && (bday.length() >= 6)) {
                // The greedy \d+ takes every digit except the last four, and matches() requires
                // the whole string to be digits. For example, "19850723" gives y=1985, m=7, d=23.
                Matcher matcher = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})").matcher(bday);
                if (matcher.matches()) {
                    final int y = Integer.parseInt(matcher.group(1));
                    final int m = Integer.parseInt(matcher.group(2));
                    final int d = Integer.parseInt(matcher.group(3));

                    // Calendar months are zero-based.
                    Calendar cal = new GregorianCalendar(y, m - 1, d);
                    // GregorianCalendar is lenient by default, so an out-of-range month or day
                    // rolls over instead of failing. For example, "19851301" becomes January 1,
                    // 1986.
                    requestBuilder.setBirthday(cal.getTime());
                }
            }
        }

        requestBuilder.tagForChildDirectedTreatment(adItem.isChildrenDirected());

        return requestBuilder;
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options,
                                   @NonNull final PassbackItem currentItem,
                                   @NonNull final AdFlowListener adFlowListener) {
        // A Context that already holds a banner gets noAd at once, with no load. The Context is
        // registered before loading and released on failure, close or representer destroy.
        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
            return;
        }

        addHoldedBannerContext(options.getContext());

        AdSize adSize;
        // Sizes that match a standard Google size use its constant; anything else becomes a custom
        // size. For example, 468x60 becomes new AdSize(468, 60).
        if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 50) {
            adSize = AdSize.BANNER;
        } else if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 100) {
            adSize = AdSize.LARGE_BANNER;
        } else if (currentItem.getEffectiveWidth() == 300 && currentItem.getEffectiveHeight() == 250) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (currentItem.getEffectiveWidth() == 728 && currentItem.getEffectiveHeight() == 90) {
            adSize = AdSize.LEADERBOARD;
        } else {
            adSize = new AdSize(currentItem.getEffectiveWidth(), currentItem.getEffectiveHeight());
        }

        // The Ad uses the placement and dimension from the request options, not the network
        // placement that is set on the AdView.
        final Ad googleAd = new Ad(options.getPlacement(), options.getDimension());

        final AdView adView = new AdView(options.getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(currentItem.getPlacement());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A successful load always returns a one-element list holding the Ad wrapped
                // around this view.
                ArrayList<Ad> filled = new ArrayList<>();
                filled.add(googleAd);
                adFlowListener.fromUiThread().filled(filled);
            }

            @Override
            public void onAdOpened() {
                // Nothing to do
            }

            @Override
            public void onAdClosed() {
                removeHoldedBannerContext(options.getContext());
            }

            @Override
            public void onAdLeftApplication() {
                // Nothing to do
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
            }
        });

        googleAd.setAdViewRepresenter(new AdViewRepresenter() {
            // A weak reference keeps the representer from keeping the AdView alive. Every method
            // checks it, and width and height read 0 once the view is collected.
            private WeakReference<AdView> viewRef = new WeakReference<>(adView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parent, VPAdView.Listener listener) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER);

                if (viewRef.get() != null) {
                    parent.addView(viewRef.get(), params);
                }

                // The listener is stored and told onLoaded even when the view has already been
                // collected and nothing was added.
                this.listener = listener;
                if (this.listener != null) {
                    this.listener.onLoaded();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    viewRef.get().resume();
                }
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().pause();
                }
            }

            @Override
            public void destroy() {
                if (viewRef.get() != null) {
                    // A View returns the Context it was built with, which here is
                    // options.getContext(), so destroying the banner lets that Context request a
                    // new one.
                    removeHoldedBannerContext(viewRef.get().getContext());
                    viewRef.get().destroy();
                }

                if (this.listener != null) {
                    this.listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                return (viewRef.get() != null) ? viewRef.get().getAdSize().getWidth() : 0;
            }

            @Override
            public int getHeight() {
                return (viewRef.get() != null) ? viewRef.get().getAdSize().getHeight() : 0;
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        });

        adView.loadAd(getDefaultAdRequestBuilder(currentItem).build());
    }

    @NonNull
    @Override
    public String getName() {
        return "adx";
    }
}
