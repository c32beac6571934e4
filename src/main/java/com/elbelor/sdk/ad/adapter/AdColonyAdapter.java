/*
 * Serves interstitials from AdColony for the SDK's passback chain and answers every other ad
 * request with no fill. For each original placement it keeps one AdInfo in interstitialAdMap. Both
 * the open flow and the cache flow read that entry to decide whether to show, report an error,
 * hand over to the next passback or start a request, and AdColony's fill, no-fill, expiry and
 * close callbacks rewrite it. configure sets up AdColony and the zone set once per adapter, and
 * rewards are routed by zone ID through rewardListenerMap. openInterstitial and cacheInterstitial
 * re-post themselves to the main thread before touching this state.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.IdentifierManager;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ElbeLorCore;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.system.AppInfo;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * AdColony SDK Adapter.
 *
 * This adapter works only for placements of 'interstitial'.
 * The other placement is not implemented.
 */
class AdColonyAdapter extends AdAdapter {
    private static final String TAG = "AdColonyAdapter";

    // Fields for interstitial placement
    private Map<String, AdInfo> interstitialAdMap = new HashMap<>();
    /**
     * Holds the zone IDs parsed from the first usable placement string. While the set is empty
     * configure runs again; once it is filled it is not refilled, so later items with other app
     * IDs or zones reuse these.
     */
    private Set<String> checkingZones = new HashSet<>();
    /**
     * One-shot reward handlers keyed by AdColony zone ID; the global listener set in configure
     * removes each entry after its first reward.
     */
    private Map<String, AdColonyRewardListener> rewardListenerMap = new HashMap<>();

    private void configure(@NonNull Context context, PassbackItem item) {
        if (!checkingZones.isEmpty()) {
            return;
        }

        String appId;
        String[] zones;

        // The placement is expected as an app ID and a comma list of zones joined by one slash.
        // For example, "app1/z1,z2" gives app ID "app1" and zones z1 and z2. Any other slash count
        // leaves checkingZones empty, which callers treat as having no usable zone.
        String[] data = item.getPlacement().split("/");
        if (data.length != 2) {
            return;
        }

        appId = data[0];
        zones = data[1].split(",");
        checkingZones.clear();
        checkingZones.addAll(Arrays.asList(zones));

        // Configure AdColony app
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setAppVersion(AppInfo.getApplicationVersion());
        if (StringUtils.isNotEmpty(IdentifierManager.getInstance().getIfa())) {
            appOptions.setUserID(IdentifierManager.getInstance().acquireDeviceId());
        }
        // AdColony is only configured when given an Activity; for other contexts the zones are
        // still recorded and requests still go out.
        if (context instanceof Activity) {
            AdColony.configure((Activity) context, appOptions, appId, zones);
        }

        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                String zoneId = adColonyReward.getZoneID();
                AdColonyRewardListener rewardListener = rewardListenerMap.get(zoneId);
                if (rewardListener != null) {
                    rewardListener.onReward(adColonyReward);
                }
                // The entry is removed even when no handler matched, so each registration for a
                // zone forwards at most one reward.
                rewardListenerMap.remove(zoneId);
            }
        });
    }

    private String getAnyAvailableZone() {
        // HashSet order is unspecified, so when several zones were listed, which one is used is
        // arbitrary.
        return checkingZones.isEmpty() ? null : checkingZones.iterator().next();
    }

    private void putRewardListener(String zoneId, final PassbackItem currentItem) {
        // Registering again for the same zone replaces the earlier handler, so only the latest
        // item to request on a zone receives its reward.
        rewardListenerMap.put(zoneId, new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                ElbeLor vp = ElbeLor.getInstance();
                ElbeLor.ElbeLorListener vpListener = vp.getListener();

                if (vpListener != null && adColonyReward.success()) {
                    // An item with its own reward name and positive amount gets that reward from
                    // onClosed instead, so only one of the two rewards is reported.
                    if (StringUtils.isNotEmpty(currentItem.getRewardName()) && currentItem.getRewardAmount() > 0) {
                        // omit if the passbackItem contains valid reward information
                        return;
                    }

                    String name = adColonyReward.getRewardName();
                    int amount = adColonyReward.getRewardAmount();

                    // AdColony's reward is forwarded only when its name is non-empty and its
                    // amount positive, as a single Video reward under the original placement.
                    if (StringUtils.isNotEmpty(name) && amount > 0) {
                        VPReward vpReward = new VPReward(VPReward.RewardType.Video, name, amount, null);

                        ArrayList<VPReward> list = new ArrayList<>();
                        list.add(vpReward);

                        vpListener.onRequestedReward(vp, currentItem.getOriginalPlacement(), list);
                    }
                }
            }
        });
    }

    @Override
    public void openInterstitial(@NonNull final Activity activity, final @NonNull PassbackItem currentItem, final @NonNull PassbackController passbackController) {
        // Off the main thread the call is re-posted and this invocation returns, so all map and
        // AdColony work below runs on the main thread.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        ElbeLor vp = ElbeLor.getInstance();
        ElbeLor.ElbeLorListener vpListener = vp.getListener();
        final String originalPlacement = currentItem.getOriginalPlacement();
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);

        // An existing entry decides the outcome without a new request. A live, unexpired
        // interstitial is shown. A no-fill or expired one passes to openInterstitialNext. An entry
        // still waiting for its fill reports requested too soon.
        if (adInfo != null) {
            if (adInfo.interstitial == null || adInfo.interstitial.isExpired()) {
                if (adInfo.status == AdStatus.NoFill || (adInfo.interstitial != null && adInfo.interstitial.isExpired())) {
                    // not filled or expired - try the next passback
                    openInterstitialNext(activity, originalPlacement, passbackController);
                } else {
                    // requested fetching but not yet filled - notify failure
                    if (vpListener != null) {
                        try {
                            vpListener.onFailedToOpenInterstitial(vp, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage());
                        } catch (Exception ignore) {}
                    }
                }
            } else {
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    // the interstitial was cancelled
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                } else {
                    if (vpListener != null) {
                        try {
                            vpListener.onReadyToOpenInterstitial(vp, originalPlacement);
                        } catch (Exception ignore) {}
                    }

                    ElbeLorCore.resetEndingInterstitialBlocking(originalPlacement);
                    adInfo.interstitial.show();
                }
            }

            return;
        } else {
            // With no entry, a placeholder marked Open is stored first, so a repeated open while
            // the request is pending hits the too-soon branch.
            interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
        }

        configure(activity, currentItem);

        if (!checkingZones.isEmpty()) {
            String anyZone = getAnyAvailableZone();
            // Only an empty zone ID reaches this branch, for example from a zone list starting
            // with a comma such as "app1/,z1".
            if (StringUtils.isEmpty(anyZone)) {
                openInterstitialNext(activity, originalPlacement, passbackController);
                return;
            } else {
                VPLog.d(TAG, "AdColony will request interstitial. (" + anyZone + ")");
                requestNewInterstitial(anyZone, currentItem);
            }
        } else {
            // configure found no usable placement, so nothing is pending for this placement.
            interstitialAdMap.remove(originalPlacement);
        }

        // A first open never shows an AdColony ad: it starts a fetch and also calls
        // openInterstitialNext. The fetched ad can only be shown by a later openInterstitial for
        // this placement.
        openInterstitialNext(activity, originalPlacement, passbackController);
    }

    private void requestNewInterstitial(final String zoneId, final PassbackItem currentItem) {

        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener vpListener = vp.getListener();
        final String originalPlacement = currentItem.getOriginalPlacement();
        // The reward handler is registered before requesting, so a reward from this zone reaches
        // this item.
        putRewardListener(zoneId, currentItem);
        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                VPLog.d(TAG, "AdColony request is filled");
                interstitialAdMap.put(originalPlacement, new AdInfo(adColonyInterstitial, AdStatus.Open, currentItem));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone adColonyZone) {
                VPLog.d(TAG, "AdColony request is not filled");
                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));
            }

            @Override
            public void onOpened(AdColonyInterstitial adColonyInterstitial) {
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                // On expiry, and again after close, the entry is reset to a pending Open
                // placeholder and the same zone is requested again, keeping a fresh interstitial
                // loading for the open flow.
                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
                requestNewInterstitial(zoneId, currentItem);
            }

            @Override
            public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                if (vpListener != null) {
                    // The closed callback and the item reward are issued only when an ElbeLor
                    // listener exists. Any exception they throw is swallowed so the reset and
                    // re-request below still run.
                    try {
                        AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());

                        if (StringUtils.isNotEmpty(currentItem.getRewardName())
                                && currentItem.getRewardAmount() > 0) {

                            VPReward vpReward = new VPReward(VPReward.RewardType.Video,
                                    currentItem.getRewardName(), currentItem.getRewardAmount(), null);

                            ArrayList<VPReward> list = new ArrayList<>();
                            list.add(vpReward);

                            vpListener.onRequestedReward(vp, originalPlacement, list);
                        }
                    } catch (Exception ignore) {}
                }

                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
                requestNewInterstitial(zoneId, currentItem);
            }
        });
    }

    @Override
    public void cacheInterstitial(@NonNull final Context context, final @NonNull PassbackItem currentItem, final @NonNull PassbackController passbackController) {
        // Re-posts itself to the main thread, as openInterstitial does.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener vpListener = vp.getListener();
        final String originalPlacement = currentItem.getOriginalPlacement();
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);

        // The entry picks one of four outcomes. A live interstitial fails with
        // cached-interstitial-exists. An entry that did not end in no fill and holds no live
        // interstitial fails with requested too soon, including one whose ad expired. A no-fill
        // entry goes to the next passback. No entry stores a Cache placeholder and starts a
        // request below.
        if (adInfo != null && adInfo.interstitial != null && !adInfo.interstitial.isExpired()) {
            // there is already a cached interstitial ad
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        } else {
            if (adInfo != null && adInfo.status != AdStatus.NoFill && (adInfo.interstitial == null || adInfo.interstitial.isExpired())) {
                // requested fetching but not yet filled - notify failure
                AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                return;
            } else {
                if (adInfo == null) {
                    // A ElbeLor interstitial cache for this placement has just started
                    interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Cache, currentItem));
                } else {
                    // not filled - try the next passback
                    cacheInterstitialNext(context, originalPlacement, passbackController);
                    return;
                }
            }
        }

        configure(context, currentItem);

        if (!checkingZones.isEmpty()) {
            String anyZone = getAnyAvailableZone();
            if (StringUtils.isEmpty(anyZone)) {
                cacheInterstitialNext(context, originalPlacement, passbackController);
            } else {
                VPLog.d(TAG, "AdColony will request interstitial. (" + anyZone + ")");
                putRewardListener(anyZone, currentItem);
                AdColony.requestInterstitial(anyZone, new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                        VPLog.d(TAG, "AdColony request is filled");

                        // record the cache time
                        currentItem.setCacheTimestamp(System.currentTimeMillis());

                        interstitialAdMap.put(originalPlacement, new AdInfo(adColonyInterstitial, AdStatus.Cache, currentItem));
                        // The adapter is registered with AdAdapterSelector under the original
                        // placement before the cached callback fires.
                        AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, AdColonyAdapter.this);

                        // callback cached
                        AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone adColonyZone) {
                        VPLog.d(TAG, "AdColony request is not filled");
                        interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));
                        // The no-fill entry stays in the map, so a later cacheInterstitial for
                        // this placement moves straight to the next passback without asking
                        // AdColony, until the entry is removed.
                        cacheInterstitialNext(context, originalPlacement, passbackController);
                    }

                    @Override
                    public void onOpened(AdColonyInterstitial adColonyInterstitial) {
                    }

                    @Override
                    public void onExpiring(AdColonyInterstitial ad) {
                        // Unlike the open flow, expiry or close here drops the entry without
                        // re-requesting, so the next cacheInterstitial for the placement starts a
                        // fresh request.
                        interstitialAdMap.remove(originalPlacement);
                    }

                    @Override
                    public void onClosed(AdColonyInterstitial adColonyInterstitial) {

                        if (vpListener != null) {
                            try {
                                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());

                                if (StringUtils.isNotEmpty(currentItem.getRewardName())
                                        && currentItem.getRewardAmount() > 0) {

                                    VPReward vpReward = new VPReward(VPReward.RewardType.Video,
                                            currentItem.getRewardName(), currentItem.getRewardAmount(), null);

                                    ArrayList<VPReward> list = new ArrayList<>();
                                    list.add(vpReward);

                                    vpListener.onRequestedReward(vp, originalPlacement, list);
                                }
                            } catch (Exception ignore) {}
                        }

                        interstitialAdMap.remove(originalPlacement);
                    }
                });
            }
        } else {
            // configure found no usable placement: nothing is pending, so the next item is tried.
            interstitialAdMap.remove(originalPlacement);
            cacheInterstitialNext(context, originalPlacement, passbackController);
        }
    }

    @Override
    public boolean hasCachedInterstitial(String originalPlacement, String placement) {
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            // A cached ad counts only if it exists, has not expired and its passback item still
            // reports a valid cache; placeholders and no-fill entries give false.
            return (adInfo.interstitial != null && !adInfo.interstitial.isExpired() && adInfo.passbackItem.isValidCache());
        } else {
            return false;
        }
    }

    @Override
    public PassbackItem getCachedPassbackItem(String originalPlacement, String placement) {
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        // Returns the item for any entry, including pending placeholders and no-fill records, not
        // only filled ones.
        return adInfo != null ? adInfo.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String originalPlacement, String placement) {
        // Dropping the entry makes the next open or cache call for the placement start over with a
        // new AdColony request.
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    @WorkerThread
    public void requestAd(@NonNull AdRequestOptions options, PassbackItem passbackItem, @NonNull AdFlowListener listener) {
        // All of the placements(except interstitial) are not implemented.
        // So just notify noAd to AdFlowController
        listener.noAd();
    }

    @Override
    @NonNull
    public String getName() {
        // This name is passed to the closed-interstitial callbacks to identify the network.
        return "adcolony";
    }

    /**
     * One record per original placement; interstitial is null while a request is pending and after
     * a no fill.
     */
    private static class AdInfo {
        @Nullable AdColonyInterstitial interstitial;
        AdStatus status;
        PassbackItem passbackItem;

        AdInfo(@Nullable AdColonyInterstitial interstitial, AdStatus status, PassbackItem passbackItem) {
            this.interstitial = interstitial;
            this.status = status;
            this.passbackItem = passbackItem;
        }
    }

    /**
     * Open and Cache mark which flow created the entry, and either may still be waiting for a
     * fill; NoFill marks the last request as unfilled.
     */
    private enum AdStatus {
        Open,
        NoFill,
        Cache,
    }
}
