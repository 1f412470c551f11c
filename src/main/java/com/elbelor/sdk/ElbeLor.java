package com.elbelor.sdk;

import android.app.Activity;
import android.content.Context;

import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackController;
import com.elbelor.sdk.ad.adapter.PassbackItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK as an app calls it: the app's listener and user info, each placement's passback, and the
 * interstitials of a placement.
 */
public class ElbeLor {

    public static final String KEY_USER_INFO_GENDER = "gender";
    public static final String KEY_USER_INFO_BIRTHDAY = "birthday";

    private static ElbeLor instance;

    private ElbeLorListener listener;
    private Map<String, String> userInfo;
    private final Map<String, List<PassbackItem>> passbackMap = new HashMap<>();

    /**
     * Hears the interstitials of every placement.
     */
    public interface ElbeLorListener {

        void onReadyToOpenInterstitial(ElbeLor vp, String placement);

        void onFailedToOpenInterstitial(ElbeLor vp, String placement, String errorMessage);

        void onClosedInterstitial(ElbeLor vp, String placement);

        void onCachedInterstitial(ElbeLor vp, String placement);

        void onFailedToCacheInterstitial(ElbeLor vp, String placement, String errorMessage);
    }

    public static synchronized ElbeLor getInstance() {
        if (instance == null) {
            instance = new ElbeLor();
        }
        return instance;
    }

    public ElbeLorListener getListener() {
        return listener;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    /**
     * The user info that targets each request, or null when the app has set none.
     */
    public static Map<String, String> getUserInfo() {
        return getInstance().userInfo;
    }

    /**
     * Sets the user: KEY_USER_INFO_GENDER "M" or "F", KEY_USER_INFO_BIRTHDAY as yyyyMMdd.
     */
    public void setUserInfo(Map<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Sets the networks that serve a placement, in the order that they are tried.
     */
    public void setPassback(String placement, PassbackItem... items) {
        passbackMap.put(placement, Arrays.asList(items));
    }

    PassbackController createPassbackController(String placement, AdDimension dimension) {
        return new PassbackController(placement, passbackMap.get(placement), dimension);
    }

    /**
     * Shows the placement's cached interstitial, or else loads one through the passback and shows
     * it as soon as it is ready.
     */
    public void openInterstitial(Activity activity, String placement) {
        PassbackController passbackController = createPassbackController(placement, null);
        if (hasCachedInterstitial(placement)) {
            // The holding adapter finds its loaded ad by the item's original placement and shows it.
            AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement).openInterstitial(activity, passbackController.next(), passbackController);
        } else {
            passbackController.openInterstitial(activity);
        }
    }

    /**
     * Loads an interstitial through the passback, to be opened later.
     */
    public void cacheInterstitial(Context context, String placement) {
        createPassbackController(placement, null).cacheInterstitial(context);
    }

    public boolean hasCachedInterstitial(String placement) {
        AdAdapter adapter = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
        return adapter != null && adapter.hasCachedInterstitial(placement, null);
    }
}
