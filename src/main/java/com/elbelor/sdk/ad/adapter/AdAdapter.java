package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.util.SdkUtils;

/**
 * Loads and shows the ads of one network for the items of a placement's passback.
 */
public abstract class AdAdapter {

    public abstract void openInterstitial(Activity activity, PassbackItem currentItem, @NonNull PassbackController passbackController);

    public abstract void cacheInterstitial(Context context, PassbackItem currentItem, @NonNull PassbackController passbackController);

    public abstract boolean hasCachedInterstitial(String placement, String contentSeq);

    @WorkerThread
    public abstract void requestAd(@NonNull AdRequestOptions options, @NonNull PassbackItem currentItem, @NonNull AdFlowListener adFlowListener);

    /**
     * Opens the interstitial with the next passback item once the failing callback has returned, so
     * that the adapter has dropped its entry for originalPlacement by then.
     */
    protected void openInterstitialNext(final Activity activity, String originalPlacement, final PassbackController passbackController) {
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                passbackController.openInterstitial(activity);
            }
        });
    }

    /**
     * Caches the interstitial with the next passback item once the failing callback has returned.
     */
    protected void cacheInterstitialNext(final Context context, String originalPlacement, final PassbackController passbackController) {
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                passbackController.cacheInterstitial(context);
            }
        });
    }
}
