package com.elbelor.sdk.ad;

import com.elbelor.sdk.AdDimension;

/**
 * A banner that a network has filled for an app's placement. Its representer shows the network's
 * view.
 */
public class Ad {

    private final String placement;
    private final AdDimension dimension;
    private AdViewRepresenter adViewRepresenter;

    public Ad(String placement, AdDimension dimension) {
        this.placement = placement;
        this.dimension = dimension;
    }

    public AdViewRepresenter getAdViewRepresenter() {
        return adViewRepresenter;
    }

    public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
        this.adViewRepresenter = adViewRepresenter;
    }
}
