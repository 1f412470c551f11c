// Stand-in for Google Mobile Ads, which no reachable registry serves: only what the SDK calls.
package com.google.android.gms.ads;

/**
 * Hears the answers of an AdView or InterstitialAd. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
