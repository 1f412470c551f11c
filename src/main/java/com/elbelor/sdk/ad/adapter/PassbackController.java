package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;

import java.util.List;

/**
 * Walks a placement's passback for one request: each call hands the next item to its network's
 * adapter, until none is left.
 */
public class PassbackController {

    private final String originalPlacement;
    private final List<PassbackItem> entries;
    private final AdDimension dimension;
    private int nextIndex = 0;

    public PassbackController(String originalPlacement, List<PassbackItem> entries, AdDimension dimension) {
        this.originalPlacement = originalPlacement;
        this.entries = entries;
        this.dimension = dimension;
    }

    /**
     * The next item of the passback, or null when none is left.
     */
    public PassbackItem next() {
        if (entries == null || nextIndex >= entries.size()) {
            return null;
        }
        return new PassbackItem(entries.get(nextIndex++), originalPlacement, dimension);
    }

    /**
     * Opens the interstitial with the next item. When none is left, the app hears that it failed.
     */
    public void openInterstitial(Activity activity) {
        PassbackItem item = next();
        if (item != null) {
            AdAdapterSelector.getInstance().getAdapter(item).openInterstitial(activity, item, this);
            return;
        }
        ElbeLor vp = ElbeLor.getInstance();
        ElbeLor.ElbeLorListener listener = vp.getListener();
        if (listener != null) {
            try {
                listener.onFailedToOpenInterstitial(vp, originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeNoFill.getErrorMessage());
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Caches the interstitial with the next item. When none is left, the app hears that it failed.
     */
    public void cacheInterstitial(Context context) {
        PassbackItem item = next();
        if (item != null) {
            AdAdapterSelector.getInstance().getAdapter(item).cacheInterstitial(context, item, this);
        } else {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeNoFill);
        }
    }

    /**
     * Requests a banner with the next item. When none is left, nothing is shown.
     */
    @WorkerThread
    public void requestAd(AdRequestOptions options, AdFlowListener adFlowListener) {
        PassbackItem item = next();
        if (item != null) {
            AdAdapterSelector.getInstance().getAdapter(item).requestAd(options, item, adFlowListener);
        }
    }
}
