/*
 * Connects Facebook Audience Network interstitials and banners to the SDK's passback flow. The
 * interstitial methods run only on the main thread and re-post themselves when called from another
 * thread. They keep one InterstitialAd per original placement in interstitialAdMap, and a load
 * error hands control to the next passback item through openInterstitialNext or
 * cacheInterstitialNext. The open path shows the ad as soon as it loads, while the cache path
 * registers this adapter with AdAdapterSelector and reports through AdManager;
 * hasCachedInterstitial reads the same map. Banner requests move to the main thread, allow one
 * held banner per Context through bannerContextList, and return a com.elbelor.sdk.ad.Ad whose
 * AdViewRepresenter wraps the Facebook AdView.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class FacebookAudienceNetworkAdapter extends AdAdapter {

    /**
     * Keyed by original placement. An entry lives from creation until dismissal or a load error,
     * so a present key means an ad is loading, loaded or showing.
     */
    private Map<String, InterstitialAd> interstitialAdMap = new HashMap<>();
    /**
     * Contexts that currently hold a banner. They are held weakly so an Activity is not kept
     * alive, and they are matched by identity against get(), so a cleared reference never matches
     * a live Context.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    /**
     * Dropping the entry lets the next open or cache call for this placement create and load a
     * fresh InterstitialAd.
     */
    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {

        // myLooper() is null on a thread without a looper, so both null and a non-main looper
        // count as off the main thread.
        Looper looper = Looper.myLooper();
        if (looper == null || !looper.equals(Looper.getMainLooper())) {

            /**
             * If this method is called with other thread, post to mainThread and call again.
             */
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener listener = vp.getListener();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // An existing entry blocks a second load: a loaded ad is shown from here and an unloaded
        // one is reported as requested too soon. An empty original placement skips this check and
        // always starts a new load.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            InterstitialAd interstitialAd = interstitialAdMap.get(originalPlacement);
            if (interstitialAd != null) {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    if (listener != null) {
                        try {
                            // Exceptions from the app's listener are swallowed so that an app
                            // callback cannot break the SDK flow.
                            listener.onFailedToOpenInterstitial(vp, originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage());
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }
                return;
            }
        }

        final String placement = currentItem.getPlacement();

        // The Facebook ad is built with the passback item's placement but stored under the
        // original placement, which is the key the callbacks report and the lookups use.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, placement);
        interstitialAdMap.put(originalPlacement, interstitialAd);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (listener != null) {
                    try {
                        listener.onClosedInterstitial(vp, originalPlacement);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // Removing the entry after dismissal means a later open for this placement loads a
                // new ad instead of reusing the spent one.
                cleanUp(originalPlacement);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Moves to the next item in the passback chain, then drops the failed ad's entry.
                openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (listener != null) {
                    try {
                        listener.onReadyToOpenInterstitial(vp, originalPlacement);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // In the open path the ad is shown right after the ready callback, with no wait
                // for a separate open call.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {

        Looper looper = Looper.myLooper();
        if (looper == null || !looper.equals(Looper.getMainLooper())) {

            /**
             * If this method is called with other thread, post to mainThread and call again.
             */
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener listener = vp.getListener();

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // Caching is refused while any entry exists for the placement, whether that ad is still
        // loading, loaded or being shown.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeCachedInterstitialExists);
        } else {
            final InterstitialAd interstitialAd = new InterstitialAd(context, placement);
            interstitialAdMap.put(originalPlacement, interstitialAd);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (listener != null) {
                        try {
                            // In the cache path, ready-to-open fires when the interstitial is
                            // displayed; the load itself is reported through AdManager's cached
                            // callback.
                            listener.onReadyToOpenInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (listener != null) {
                        try {
                            listener.onClosedInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    cleanUp(originalPlacement);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    cacheInterstitialNext(context, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Records this adapter against the original placement before AdManager reports
                    // that caching succeeded.
                    AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, FacebookAudienceNetworkAdapter.this);
                    AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            interstitialAd.loadAd();
        }
    }

    @Override
    public boolean hasCachedInterstitial(String placement, String contentSeq) {
        // The lookup uses the map's key, so placement is expected to be the original placement;
        // contentSeq is not used. Stored values are always instances created here, so get() is
        // non-null once containsKey passes.
        if (StringUtils.isNotEmpty(placement) && interstitialAdMap.containsKey(placement)) {
            InterstitialAd interstitialAd = interstitialAdMap.get(placement);
            if (interstitialAd.isAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<>(context));
    }

    /**
     * Reference identity is the test, so two Activities of the same class count as separate
     * Contexts.
     */
    private boolean existsHoldedBannerContext(Context context) {
        boolean exists = false;
        Iterator<WeakReference<Context>> it = bannerContextList.iterator();
        while (it.hasNext()) {
            WeakReference<Context> contextRef = it.next();
            if (contextRef.get() == context) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * The loop breaks right after list.remove so the iterator is not advanced over the modified
     * list; only the first match is removed.
     */
    private void removeHoldedBannerContext(Context context) {
        Iterator<WeakReference<Context>> it = bannerContextList.iterator();
        while (it.hasNext()) {
            WeakReference<Context> contextRef = it.next();
            if (contextRef.get() == context) {
                bannerContextList.remove(contextRef);
                break;
            }
        }
    }

    @Override
    @WorkerThread
    public void requestAd(@NonNull final AdRequestOptions options, final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // Loading is moved onto the main thread, and results return through
        // adFlowListener.fromUiThread().
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options, final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {

        // One banner per Context at a time. A second request while one is held gets noAd without
        // loading. The hold is released on an unknown dimension, a load error or when the
        // representer is destroyed.
        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
            return;
        } else {
            addHoldedBannerContext(options.getContext());
        }

        AdSize adSize;

        // Only the two SDK dimensions map to Facebook sizes. Any other dimension releases the hold
        // that was just taken and reports no ad.
        if (options.getDimension().equals(AdDimension.BANNER)) {
            adSize = AdSize.BANNER_HEIGHT_50;
        } else if (options.getDimension().equals(AdDimension.MEDIUM_RECTANGLE)) {
            adSize = AdSize.RECTANGLE_HEIGHT_250;
        } else {
            /** Unknown dimension */
            removeHoldedBannerContext(options.getContext());
            adFlowListener.fromUiThread().noAd();
            return;
        }

        // The SDK-side ad is handed to the flow listener only once the Facebook view has loaded.
        final com.elbelor.sdk.ad.Ad facebookAd = new com.elbelor.sdk.ad.Ad(options.getPlacement(), options.getDimension());

        final String placement = currentItem.getPlacement();
        final AdView adView = new AdView(options.getContext(), placement, adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ArrayList<com.elbelor.sdk.ad.Ad> adList = new ArrayList<>();
                adList.add(facebookAd);
                // On success the Context hold is kept until the representer's destroy releases it.
                adFlowListener.fromUiThread().filled(adList);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });

        AdViewRepresenter adViewRepresenter = new AdViewRepresenter() {

            // The view is referenced weakly so the representer does not keep it alive; every use
            // checks get() for null.
            private WeakReference<AdView> viewRef = new WeakReference<>(adView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView vpAdView, VPAdView.Listener listener) {

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                if (viewRef.get() != null) {
                    vpAdView.addView(viewRef.get(), params);
                }

                this.listener = listener;
                if (this.listener != null) {
                    // onLoaded is reported when the view is attached to the parent, not when
                    // Facebook finishes loading.
                    this.listener.onLoaded();
                }
            }

            @Override
            public void resume() {

            }

            @Override
            public void pause() {

            }

            @Override
            public void destroy() {
                if (viewRef.get() != null) {
                    // View.getContext returns the Context the AdView was built with, which is the
                    // same options Context that took the hold.
                    removeHoldedBannerContext(viewRef.get().getContext());
                    viewRef.get().destroy();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                return adSize.getWidth();
            }

            @Override
            public int getHeight() {
                return adSize.getHeight();
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        };
        facebookAd.setAdViewRepresenter(adViewRepresenter);

        // The load starts only after the listener and representer are in place, so a fill callback
        // always finds the representer already set on the SDK ad.
        adView.loadAd();
    }
}
