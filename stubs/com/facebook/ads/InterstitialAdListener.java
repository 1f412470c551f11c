// Stand-in for Facebook Audience Network, an ad service that can't be reached from here.
package com.facebook.ads;

/**
 * Hears the answers of an interstitial, and when it is displayed and dismissed.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
