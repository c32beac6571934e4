package com.elbelor.sdk.ad.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives one adapter instance per provider name, so each keeps its state, and knows which adapter
 * holds the cached interstitial of each placement.
 */
public final class AdAdapterSelector {

    private static final AdAdapterSelector instance = new AdAdapterSelector();

    private final Map<String, AdAdapter> adapters = new HashMap<>();
    private final Map<String, AdAdapter> cachedInterstitialAdapters = new HashMap<>();

    public static AdAdapterSelector getInstance() {
        return instance;
    }

    private AdAdapterSelector() {
    }

    /**
     * The adapter for "adcolony", "appnexus", "facebook" or "adx"; null for any other name.
     */
    public synchronized AdAdapter getAdAdapter(String name) {
        AdAdapter adapter = adapters.get(name);
        if (adapter == null) {
            if ("adcolony".equals(name)) {
                adapter = new AdColonyAdapter();
            } else if ("appnexus".equals(name)) {
                adapter = new AppNexusAdapter();
            } else if ("facebook".equals(name)) {
                adapter = new FacebookAudienceNetworkAdapter();
            } else if ("adx".equals(name)) {
                adapter = new GoogleAdXAdapter();
            } else {
                return null;
            }
            adapters.put(name, adapter);
        }
        return adapter;
    }

    public synchronized void pushCachedInterstitialAdapter(String originalPlacement, AdAdapter adapter) {
        cachedInterstitialAdapters.put(originalPlacement, adapter);
    }

    public synchronized AdAdapter getCachedInterstitialAdapter(String originalPlacement) {
        return cachedInterstitialAdapters.get(originalPlacement);
    }
}
