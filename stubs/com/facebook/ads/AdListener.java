// Stand-in for Facebook Audience Network, an ad service that can't be reached from here.
package com.facebook.ads;

/**
 * Hears the answers of an ad.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
