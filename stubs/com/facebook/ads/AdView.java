// Stand-in for Facebook Audience Network, an ad service that can't be reached from here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

/**
 * A banner view that renders nothing and asks no network. A load answers on the main thread after
 * loadAd has returned: it fails when the placement id is empty, and loads otherwise.
 */
public class AdView extends View implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        Log.i("FacebookAds", "banner placement=" + placementId + " height=" + adSize.getHeight());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    adListener.onError(AdView.this, new AdError("Empty placement id"));
                } else {
                    adListener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
    }
}
