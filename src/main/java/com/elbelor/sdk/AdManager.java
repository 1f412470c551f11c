package com.elbelor.sdk;

/**
 * Hands the answers of interstitial caching to the app's listener. A listener that throws does not
 * break the SDK.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void executeCallbackToCachedInterstitial(String placement) {
        ElbeLor vp = ElbeLor.getInstance();
        ElbeLor.ElbeLorListener listener = vp.getListener();
        if (listener != null) {
            try {
                listener.onCachedInterstitial(vp, placement);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public void executeCallbackFailedToCacheInterstitial(String placement, Error.ErrorCode errorCode) {
        ElbeLor vp = ElbeLor.getInstance();
        ElbeLor.ElbeLorListener listener = vp.getListener();
        if (listener != null) {
            try {
                listener.onFailedToCacheInterstitial(vp, placement, errorCode.getErrorMessage());
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
