/*
 * Drives one ad request through a chain of sources. The caller asks an adapter for ads, and every
 * adapter reports back through the single AdFlowListener built here. A fill goes straight to the
 * caller's AdListener. A no-fill pops the next queued passback and asks its adapter. Only when
 * that queue is empty are the backup ads delivered, or adNotFound reported. The passback queue and
 * backup list are copied in from the options once, at construction, and are used up as the flow
 * runs.
 */
package com.elbelor.sdk.ad;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;

/**
 * Runs the ad loading flow: requests an ad, walks through passbacks and falls back to backup ads.
 */
public class AdFlowController {
    private ArrayList<PassbackItem> passbacks = new ArrayList<>();
    private ArrayList<Ad> backupAds = new ArrayList<>();
    private AdRequestOptions options;
    private AdFlowListener adFlowListener;

    /**
     * initListener must run before the two add calls, because those calls go through
     * adFlowListener, which is null until then.
     */
    public AdFlowController(AdRequestOptions options) {
        this.options = options;
        initListener();
        adFlowListener.addPassbacks(options.getPassbacks());
        adFlowListener.addBackupAds(options.getBackupAds());
    }

    @WorkerThread
    public void requestAd(AdAdapter adapter, PassbackItem item) {
        // The outcome comes back through adFlowListener: filled leads to delivery, noAd to the
        // next passback.
        adapter.requestAd(options, item, adFlowListener);
    }

    private void initListener() {
        adFlowListener = new AdFlowListener() {

            @Override
            @WorkerThread
            public void filled(ArrayList<Ad> ads) {
                cacheAndReturnAdList(ads);
            }

            @Override
            @WorkerThread
            public void noAd() {
                tryNextPassback();
            }

            @Override
            @WorkerThread
            public void addPassbacks(ArrayList<PassbackItem> newPassbacks) {
                passbacks.addAll(newPassbacks);
            }

            @Override
            @WorkerThread
            public void addBackupAds(ArrayList<Ad> ads) {
                backupAds.addAll(ads);
            }
        };
    }

    // for noAd
    @WorkerThread
    private void tryNextPassback() {
        if (passbacks.size() > 0) {
            // Passbacks are taken from the front and removed, so each one is tried at most once,
            // in the order the options listed them.
            PassbackItem item = passbacks.remove(0);
            AdAdapter adAdapter = item.getAdAdapter();
            adAdapter.requestAd(options, item, adFlowListener);
        } else {
            handleBackupAdOrNoAd();
        }
    }

    // when no passback is left
    @WorkerThread
    private void handleBackupAdOrNoAd() {
        final AdListener listener = options.getListener();
        if (backupAds.size() > 0) {
            cacheAndReturnAdList(backupAds);
        } else { // no ad
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.adNotFound();
                }
            });
        }
    }

    // for successful Ad
    @WorkerThread
    private void cacheAndReturnAdList(@NonNull final ArrayList<Ad> adList) {
        // The flag only sets the order. When it is false, assets are cached on this worker thread
        // before adPrepared is posted. When it is true, adPrepared is posted first and caching
        // runs here while the main thread delivers it.
        final boolean callbackBeforeCachingAssets = options.isCallbackBeforeCachingAssets();
        final AdListener listener = options.getListener();
        final String placement = options.getPlacement();

        // mark every Ad as valid-checked
        for (Ad ad : adList) {
            ad.setValidChecked(true);
        }

        if (!callbackBeforeCachingAssets) {
            Impression.cacheAssets(options.getContext(), adList);
        }

        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.adPrepared(new AdContainer(placement, adList));
            }
        });

        if (callbackBeforeCachingAssets) {
            Impression.cacheAssets(options.getContext(), adList);
        }
    }
}
