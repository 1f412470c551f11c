/*
 * Connects Google Mobile Ads interstitials and banners to the SDK's passback flow, following the
 * same pattern as the Facebook adapter. Interstitial calls are re-posted onto the main thread and
 * stored per original placement in interstitialAdMap. A failed load hands off to the next passback
 * item; a cached load is registered with AdAdapterSelector and reported through AdManager. Every
 * ad request, interstitial or banner, is built by getDefaultAdRequestBuilder, which adds the
 * user's gender and birthday from ElbeLor user info plus the item's child-directed flag. Banners
 * take one hold per Context, size themselves from the item's effective width and height, and wrap
 * the AdView in an AdViewRepresenter that also forwards pause and resume.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GoogleAdXAdapter extends AdAdapter {

    /**
     * Keyed by original placement. An entry exists from creation until the ad closes or fails to
     * load, so a present key means the ad is loading, loaded or showing.
     */
    private Map<String, InterstitialAd> interstitialAdMap = new HashMap<>();
    /**
     * Contexts that currently hold a banner, held weakly and matched by identity, so a collected
     * Context never matches a live one.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    /**
     * Removing the entry lets the next open or cache call for this placement start a fresh load.
     */
    private void cleanUp(String originalPlacement) {
        interstitialAdMap.remove(originalPlacement);
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {

        // When called off the main thread, the same call is re-posted to the main thread and this
        // invocation ends without doing anything.
        if (!SdkUtils.isMainThread()) {

            /**
             * If this method is called with other thread, post to mainThread and call again.
             */
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener listener = vp.getListener();

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // An existing entry blocks a new load. A loaded ad is shown, a loading one gets the
        // requested-too-soon callback, and one that is neither returns with no callback and no
        // load. An empty original placement skips the check entirely.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            InterstitialAd interstitialAd = interstitialAdMap.get(originalPlacement);
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    if (interstitialAd.isLoading()) {
                        if (listener != null) {
                            try {
                                // Exceptions from the app's listener are swallowed so the SDK flow
                                // continues.
                                listener.onFailedToOpenInterstitial(vp, originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage());
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                }
                return;
            }
        }

        // The ad unit ID comes from the passback item's placement, while the map key is the
        // original placement that callbacks report.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAdMap.put(originalPlacement, interstitialAd);
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    try {
                        listener.onReadyToOpenInterstitial(vp, originalPlacement);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                // In the open path the ad is shown immediately after it loads.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                // Moves to the next passback item, then drops the failed ad's entry.
                openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    try {
                        listener.onClosedInterstitial(vp, originalPlacement);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
                cleanUp(originalPlacement);
            }
        });

        // Interstitials use the same targeting as banners: gender, birthday and the child-directed
        // flag.
        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);

        interstitialAd.loadAd(adRequestBuilder.build());
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {

        if (!SdkUtils.isMainThread()) {

            /**
             * If this method is called with other thread, post to mainThread and call again.
             */
            SdkUtils.runOnMainThread(new Runnable() {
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

        // Caching is refused while an entry exists, even if that ad is currently being shown.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, com.elbelor.sdk.Error.ErrorCode.VPErrorTypeCachedInterstitialExists);
        } else {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAdMap.put(originalPlacement, interstitialAd);
            interstitialAd.setAdUnitId(placement);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Records this adapter against the original placement before AdManager reports
                    // that caching succeeded.
                    AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, GoogleAdXAdapter.this);
                    AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                }

                @Override
                public void onAdFailedToLoad(int errCode) {
                    cacheInterstitialNext(context, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {
                    if (listener != null) {
                        try {
                            listener.onClosedInterstitial(vp, originalPlacement);
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    // Closing a cached ad frees the placement so it can be cached again.
                    cleanUp(originalPlacement);
                }
            });

            AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);

            interstitialAd.loadAd(adRequestBuilder.build());
        }
    }

    @Override
    public boolean hasCachedInterstitial(String placement, String contentSeq) {
        // The lookup uses the original-placement key; contentSeq is not used. Stored values are
        // always instances created here, so get() is non-null after containsKey passes.
        if (StringUtils.isNotEmpty(placement) && interstitialAdMap.containsKey(placement)) {
            InterstitialAd interstitialAd = interstitialAdMap.get(placement);
            if (interstitialAd.isLoaded()) {
                return true;
            }
        }
        return false;
    }

    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<>(context));
    }

    /**
     * Reference identity is the test, so only the very same Context object counts as held.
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
     * list.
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
    public void requestAd(@NonNull final AdRequestOptions options, @NonNull final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // Loading is moved onto the main thread; results come back through
        // adFlowListener.fromUiThread().
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    @NonNull
    private AdRequest.Builder getDefaultAdRequestBuilder(PassbackItem item) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // With no user info, only the child-directed flag is set on the request.
        Map<String, String> userInfo = ElbeLor.getUserInfo();
        if (userInfo != null) {
            String gender = userInfo.get(ElbeLor.KEY_USER_INFO_GENDER);

            // Gender matches "M" or "F" ignoring case; any other value, including a missing key,
            // becomes GENDER_UNKNOWN.
            if (StringUtils.isSameIgnoreCase(gender, "M")) {
                adRequestBuilder.setGender(AdRequest.GENDER_MALE);
            } else if (StringUtils.isSameIgnoreCase(gender, "F")) {
                adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
            } else {
                adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
            }

            String birthday = userInfo.get(ElbeLor.KEY_USER_INFO_BIRTHDAY);
            // The whole string must be digits. Greedy backtracking leaves the last four digits as
            // month and day, so "19850412" gives 1985, 4 and 12, and "850412" gives year 85.
            // Non-digit strings fail matches() and no birthday is set.
            if (StringUtils.isNotEmpty(birthday) && birthday.length() >= 6) {
                Pattern p = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})");
                Matcher m = p.matcher(birthday);

                if (m.matches()) {
                    int year = Integer.parseInt(m.group(1));
                    int month = Integer.parseInt(m.group(2));
                    int day = Integer.parseInt(m.group(3));
                    // GregorianCalendar months are zero-based
                    Date birthDate = new GregorianCalendar(year, month - 1, day).getTime();

                    adRequestBuilder.setBirthday(birthDate);
                }
            }
        }

        // The child-directed flag is set per passback item on every request, whether or not user
        // info exists.
        adRequestBuilder.tagForChildDirectedTreatment(item.isChildrenDirected());

        return adRequestBuilder;
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options, @NonNull final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {

        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
            return;
        } else {
            addHoldedBannerContext(options.getContext());
        }

        AdSize adSize;

        // Exact sizes map to the standard Google sizes, e.g. 320x100 becomes LARGE_BANNER.
        // Anything else becomes a custom AdSize, e.g. 320x480 becomes new AdSize(320, 480).
        if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 50) {
            adSize = AdSize.BANNER;
        } else if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 100) {
            adSize = AdSize.LARGE_BANNER;
        } else if (currentItem.getEffectiveWidth() == 300 && currentItem.getEffectiveHeight() == 250) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (currentItem.getEffectiveWidth() == 728 && currentItem.getEffectiveHeight() == 90) {
            adSize = AdSize.LEADERBOARD;
        } else {
            adSize = new AdSize(currentItem.getEffectiveWidth(), currentItem.getEffectiveHeight());
        }

        // The SDK-side ad is passed to the flow listener only after the Google view loads.
        final Ad googleAd = new Ad(options.getPlacement(), options.getDimension());

        final AdView adView = new AdView(options.getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(currentItem.getPlacement());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                ArrayList<Ad> adList = new ArrayList<>();
                adList.add(googleAd);
                adFlowListener.fromUiThread().filled(adList);
            }

            @Override
            public void onAdFailedToLoad(int errCode) {
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // onAdClosed runs when the user returns from an ad opened by a click. The hold is
                // released here as well as in destroy, which makes a new banner request for this
                // Context possible while this view is still attached.
                removeHoldedBannerContext(options.getContext());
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
                    // onLoaded is reported when the view is attached, not at the moment Google
                    // finished loading.
                    this.listener.onLoaded();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    // Unlike the Facebook representer, pause and resume are forwarded to the
                    // AdView so it follows the host's lifecycle.
                    viewRef.get().resume();
                }
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().pause();
                }
            }

            @Override
            public void destroy() {
                if (viewRef.get() != null) {
                    // View.getContext returns the options Context the AdView was built with, which
                    // is the Context that took the hold.
                    removeHoldedBannerContext(viewRef.get().getContext());
                    viewRef.get().destroy();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                // Returns 0 for width and height once the view has been collected.
                return viewRef.get() != null ? viewRef.get().getAdSize().getWidth() : 0;
            }

            @Override
            public int getHeight() {
                return viewRef.get() != null ? viewRef.get().getAdSize().getHeight() : 0;
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        };
        googleAd.setAdViewRepresenter(adViewRepresenter);

        AdRequest.Builder adRequestBuilder = getDefaultAdRequestBuilder(currentItem);

        // The load starts last, after the listener and representer are attached, so a fill
        // callback always finds the representer set.
        adView.loadAd(adRequestBuilder.build());
    }
}
