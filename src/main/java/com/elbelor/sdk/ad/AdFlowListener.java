package com.elbelor.sdk.ad;

import com.elbelor.sdk.util.SdkUtils;

import java.util.List;

/**
 * Hears the answer of a banner request. The request flow runs on the worker thread, so an adapter
 * on the UI thread answers through fromUiThread().
 */
public abstract class AdFlowListener {

    public abstract void filled(List<Ad> adList);

    public abstract void noAd();

    /**
     * A listener that hands each answer over to this one on the worker thread.
     */
    public AdFlowListener fromUiThread() {
        final AdFlowListener flowListener = this;
        return new AdFlowListener() {
            @Override
            public void filled(final List<Ad> adList) {
                SdkUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        flowListener.filled(adList);
                    }
                });
            }

            @Override
            public void noAd() {
                SdkUtils.runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        flowListener.noAd();
                    }
                });
            }
        };
    }
}
