package com.elbelor.sdk.ad.adapter;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one adapter per network, and which adapter holds the cached interstitial of each original
 * placement.
 */
public class AdAdapterSelector {

    private static AdAdapterSelector instance;

    private final Map<PassbackItem.Network, AdAdapter> adapterMap = new EnumMap<>(PassbackItem.Network.class);
    private final Map<String, AdAdapter> cachedInterstitialAdapterMap = new HashMap<>();

    private AdAdapterSelector() {
        adapterMap.put(PassbackItem.Network.GOOGLE, new GoogleAdXAdapter());
        adapterMap.put(PassbackItem.Network.FACEBOOK, new FacebookAudienceNetworkAdapter());
    }

    public static synchronized AdAdapterSelector getInstance() {
        if (instance == null) {
            instance = new AdAdapterSelector();
        }
        return instance;
    }

    public AdAdapter getAdapter(PassbackItem item) {
        return adapterMap.get(item.getNetwork());
    }

    public void pushCachedInterstitialAdapter(String originalPlacement, AdAdapter adapter) {
        cachedInterstitialAdapterMap.put(originalPlacement, adapter);
    }

    /**
     * The adapter that last cached an interstitial for originalPlacement, or null. Ask it whether it
     * still holds the ad.
     */
    public AdAdapter getCachedInterstitialAdapter(String originalPlacement) {
        return cachedInterstitialAdapterMap.get(originalPlacement);
    }
}
