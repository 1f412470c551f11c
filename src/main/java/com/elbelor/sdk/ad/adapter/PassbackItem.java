package com.elbelor.sdk.ad.adapter;

import com.elbelor.sdk.AdDimension;

/**
 * One entry of a placement's passback: the network to ask and its ad unit. A walk through the
 * passback hands each entry on as an item of its own request, with the app's placement and the
 * requested dimension.
 */
public class PassbackItem {

    public enum Network {
        GOOGLE, FACEBOOK
    }

    private final Network network;
    private final String placement;
    private final boolean childrenDirected;
    private final int width;
    private final int height;
    private final String originalPlacement;
    private final AdDimension dimension;

    /**
     * An entry whose banners take the size of the requested dimension.
     */
    public PassbackItem(Network network, String placement, boolean childrenDirected) {
        this(network, placement, childrenDirected, 0, 0);
    }

    /**
     * An entry whose banners are asked of the network at width x height.
     */
    public PassbackItem(Network network, String placement, boolean childrenDirected, int width, int height) {
        this.network = network;
        this.placement = placement;
        this.childrenDirected = childrenDirected;
        this.width = width;
        this.height = height;
        this.originalPlacement = null;
        this.dimension = null;
    }

    PassbackItem(PassbackItem entry, String originalPlacement, AdDimension dimension) {
        this.network = entry.network;
        this.placement = entry.placement;
        this.childrenDirected = entry.childrenDirected;
        this.width = entry.width;
        this.height = entry.height;
        this.originalPlacement = originalPlacement;
        this.dimension = dimension;
    }

    public Network getNetwork() {
        return network;
    }

    /**
     * The network's ad unit.
     */
    public String getPlacement() {
        return placement;
    }

    /**
     * The app's placement that this item serves.
     */
    public String getOriginalPlacement() {
        return originalPlacement;
    }

    public boolean isChildrenDirected() {
        return childrenDirected;
    }

    private boolean hasOwnSize() {
        return width > 0 && height > 0;
    }

    public int getEffectiveWidth() {
        return hasOwnSize() ? width : dimension.getWidth();
    }

    public int getEffectiveHeight() {
        return hasOwnSize() ? height : dimension.getHeight();
    }
}
