/*
 * Robolectric tests of the banner flow from VPAdView.loadAd through each passback item to the view
 * a network puts in it. Every banner goes through load(), which sets the placement's passback on
 * the shared ElbeLor singleton, records the view listener's callbacks in events, and settles the
 * hops between the single worker thread and the main looper. Placements are named per test so that
 * passbacks left in the singleton by other tests do not interfere.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;
import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.elbelor.sdk.ad.adapter.PassbackItem.Network.FACEBOOK;
import static com.elbelor.sdk.ad.adapter.PassbackItem.Network.GOOGLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Shared by every load in a test, so expected lists count callbacks from all of that test's
     * views, in order.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Lets the request flow run its hops between the worker thread and the main thread.
     */
    private static void settle() throws InterruptedException {
        // Each round waits until the worker thread has run every task queued before the latch,
        // since the executor runs tasks in call order, then runs what those tasks posted to the
        // main looper; eight rounds allow that many worker-to-main hops per flow.
        for (int i = 0; i < 8; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            // Fails the test instead of hanging when the worker thread is still busy after five
            // seconds.
            assertTrue(latch.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity newActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private VPAdView load(Activity activity, String placement, AdDimension dimension, PassbackItem... items) throws InterruptedException {
        ElbeLor.getInstance().setPassback(placement, items);
        VPAdView vpAdView = new VPAdView(activity, placement, dimension);
        vpAdView.setListener(new VPAdView.Listener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        });
        vpAdView.loadAd();
        // After settling, the returned view already holds its banner, or holds none if every item
        // failed.
        settle();
        return vpAdView;
    }

    private static View shown(VPAdView vpAdView) {
        assertEquals(1, vpAdView.getChildCount());
        return vpAdView.getChildAt(0);
    }

    @Test
    public void bannerLoadsAndShowsOnEachNetwork() throws InterruptedException {
        Activity activity = newActivity();
        VPAdView google = load(activity, "banner-google", AdDimension.BANNER, new PassbackItem(GOOGLE, "unit", false));
        VPAdView facebook = load(activity, "banner-facebook", AdDimension.BANNER, new PassbackItem(FACEBOOK, "unit", false));
        assertTrue(shown(google) instanceof com.google.android.gms.ads.AdView);
        assertTrue(shown(facebook) instanceof com.facebook.ads.AdView);
        // One loaded callback per view and no closed, since neither banner is destroyed.
        assertEquals(Arrays.asList("loaded", "loaded"), events);
    }

    @Test
    public void noAdPassesBackToNextItemAndOneBannerIsHeldPerContext() throws InterruptedException {
        Activity activity = newActivity();
        VPAdView failed = load(activity, "passback-none", AdDimension.BANNER, new PassbackItem(GOOGLE, "", false));
        // With its only item giving no ad, the passback ends without a callback and no view is
        // added.
        assertEquals(0, failed.getChildCount());
        assertEquals(Collections.emptyList(), events);

        // The failed load released the Context, so Google fills it; a second banner in the same
        // Context passes back to Facebook.
        PassbackItem[] items = {new PassbackItem(GOOGLE, "unit", false), new PassbackItem(FACEBOOK, "unit", false)};
        assertTrue(shown(load(activity, "passback-first", AdDimension.BANNER, items)) instanceof com.google.android.gms.ads.AdView);
        assertTrue(shown(load(activity, "passback-second", AdDimension.BANNER, items)) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void destroyClosesBannerAndReleasesContextOnEachNetwork() throws InterruptedException {
        // Each network gets its own Activity, so a Context held in the previous round cannot
        // affect this one.
        for (PassbackItem.Network network : PassbackItem.Network.values()) {
            Activity activity = newActivity();
            PassbackItem item = new PassbackItem(network, "unit", false);
            VPAdView vpAdView = load(activity, "lifecycle-" + network, AdDimension.BANNER, item);
            vpAdView.resume();
            vpAdView.pause();
            // Destroy reports closed through the representer; resume and pause before it must add
            // no events.
            vpAdView.destroy();
            assertEquals(Arrays.asList("loaded", "closed"), events);
            // A second banner loading in the same Activity shows that destroy released the
            // Context.
            shown(load(activity, "lifecycle-again-" + network, AdDimension.BANNER, item));
            // Cleared so the next network's round again expects exactly loaded, then closed.
            events.clear();
        }
    }

    @Test
    public void facebookBannerOfUnknownDimensionReleasesContext() throws InterruptedException {
        Activity activity = newActivity();
        PassbackItem item = new PassbackItem(FACEBOOK, "unit", false);
        // The Facebook item is expected to fill nothing at 728 by 90; the next load in the same
        // Activity checks that this failure left the Context free.
        assertEquals(0, load(activity, "unknown-dimension", new AdDimension(728, 90), item).getChildCount());
        shown(load(activity, "known-dimension", AdDimension.BANNER, item));
    }

    private AdSize googleSize(AdDimension dimension, PassbackItem item) throws InterruptedException {
        VPAdView vpAdView = load(newActivity(), "size-google", dimension, item);
        return ((com.google.android.gms.ads.AdView) shown(vpAdView)).getAdSize();
    }

    private String facebookRequestFor(AdDimension dimension) throws InterruptedException {
        load(newActivity(), "size-facebook", dimension, new PassbackItem(FACEBOOK, "unit", false));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookAds");
        // The last FacebookAds line belongs to this request, since settle ran it before the logs
        // are read.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void networksAreAskedForTheSizeOfItemOrDimension() throws InterruptedException {
        // An item sized 0 by 0 has no own size, so getEffectiveWidth and getEffectiveHeight take
        // 300 and 250 from the dimension.
        assertSame(AdSize.MEDIUM_RECTANGLE, googleSize(AdDimension.MEDIUM_RECTANGLE, new PassbackItem(GOOGLE, "unit", false)));
        // The item's own 320 by 100 wins over the banner's 320 by 50; for 468 by 60 only width and
        // height are compared.
        assertSame(AdSize.LARGE_BANNER, googleSize(AdDimension.BANNER, new PassbackItem(GOOGLE, "unit", false, 320, 100)));
        AdSize custom = googleSize(AdDimension.BANNER, new PassbackItem(GOOGLE, "unit", false, 468, 60));
        assertEquals(Arrays.asList(468, 60), Arrays.asList(custom.getWidth(), custom.getHeight()));

        // Facebook requests are checked only by the logged height: 50 for the banner, 250 for a
        // 300 by 250 dimension.
        assertTrue(facebookRequestFor(AdDimension.BANNER).endsWith("height=50"));
        assertTrue(facebookRequestFor(new AdDimension(300, 250)).endsWith("height=250"));
    }
}
