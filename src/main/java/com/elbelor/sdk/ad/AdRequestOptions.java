package com.elbelor.sdk.ad;

import android.content.Context;

import com.elbelor.sdk.AdDimension;

/**
 * What a banner request asks for: the app's placement and dimension, in the Context of its view.
 */
public class AdRequestOptions {

    private final Context context;
    private final String placement;
    private final AdDimension dimension;

    public AdRequestOptions(Context context, String placement, AdDimension dimension) {
        this.context = context;
        this.placement = placement;
        this.dimension = dimension;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDimension getDimension() {
        return dimension;
    }
}
