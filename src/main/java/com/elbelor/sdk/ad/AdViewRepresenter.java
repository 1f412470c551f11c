package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/**
 * Puts a network's banner view into a VPAdView and passes the VPAdView's lifecycle on to it.
 */
public interface AdViewRepresenter {

    void addViewToParent(VPAdView vpAdView, VPAdView.Listener listener);

    void resume();

    void pause();

    /**
     * Destroys the network's view and reports the banner closed.
     */
    void destroy();

    int getWidth();

    int getHeight();

    VPAdView.Listener getAdViewListener();
}
