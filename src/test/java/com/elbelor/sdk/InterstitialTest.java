/*
 * Robolectric tests of interstitial opening and caching through the ElbeLor singleton. setUp gives
 * each test a fresh Activity, clears user info and installs a listener that records every callback
 * as a line in events; takeEvents hands these over and clears them, so each step is asserted on
 * its own. The tests call the SDK on the test thread and run what it posted to the main looper
 * with idle(). Placements are named per test and per network because passbacks and cached adapters
 * stay in the singletons between tests.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.os.Looper;

import com.elbelor.sdk.ad.adapter.PassbackItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.elbelor.sdk.ad.adapter.PassbackItem.Network.FACEBOOK;
import static com.elbelor.sdk.ad.adapter.PassbackItem.Network.GOOGLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    /**
     * Expected messages are read from the enum, so rewording a message does not break these tests.
     */
    private static final String TOO_SOON = Error.ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage();
    private static final String EXISTS = Error.ErrorCode.VPErrorTypeCachedInterstitialExists.getErrorMessage();
    private static final String NO_FILL = Error.ErrorCode.VPErrorTypeNoFill.getErrorMessage();

    private final List<String> events = new ArrayList<>();
    private final ElbeLor elbeLor = ElbeLor.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // User info stays in the singleton between tests, so it is reset before each one.
        elbeLor.setUserInfo(null);
        elbeLor.setListener(new ElbeLor.ElbeLorListener() {
            @Override
            public void onReadyToOpenInterstitial(ElbeLor vp, String placement) {
                events.add("ready " + placement);
            }

            @Override
            public void onFailedToOpenInterstitial(ElbeLor vp, String placement, String errorMessage) {
                events.add("failed to open " + placement + ": " + errorMessage);
            }

            @Override
            public void onClosedInterstitial(ElbeLor vp, String placement) {
                events.add("closed " + placement);
            }

            @Override
            public void onCachedInterstitial(ElbeLor vp, String placement) {
                events.add("cached " + placement);
            }

            @Override
            public void onFailedToCacheInterstitial(ElbeLor vp, String placement, String errorMessage) {
                events.add("failed to cache " + placement + ": " + errorMessage);
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> takeEvents() {
        // Copied before clearing, so the returned list is not emptied along with events.
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    @Test
    public void openLoadsShowsAndClosesOnEachNetwork() {
        for (PassbackItem.Network network : PassbackItem.Network.values()) {
            String placement = "open-" + network;
            elbeLor.setPassback(placement, new PassbackItem(network, "unit", false));
            elbeLor.openInterstitial(activity, placement);
            // The second open comes while the first is still loading; its TOO_SOON failure is
            // recorded at once, before idle lets the first reach ready and closed.
            elbeLor.openInterstitial(activity, placement);
            idle();
            assertEquals(Arrays.asList("failed to open " + placement + ": " + TOO_SOON, "ready " + placement, "closed " + placement), takeEvents());
        }
    }

    @Test
    public void failedLoadPassesBackToNextItemUntilNoneIsLeft() {
        // The next item may be of the same network as the one that failed.
        elbeLor.setPassback("passback-open", new PassbackItem(GOOGLE, "", false), new PassbackItem(GOOGLE, "unit", false));
        elbeLor.openInterstitial(activity, "passback-open");
        // Idle runs the posted openInterstitialNext, which asks the passback for the second item.
        idle();
        assertEquals(Arrays.asList("ready passback-open", "closed passback-open"), takeEvents());

        elbeLor.setPassback("passback-open-none", new PassbackItem(FACEBOOK, "", false), new PassbackItem(GOOGLE, "", false));
        elbeLor.openInterstitial(activity, "passback-open-none");
        idle();
        // Both items fail, so next() returns null and PassbackController reports NO_FILL against
        // the app's placement.
        assertEquals(Arrays.asList("failed to open passback-open-none: " + NO_FILL), takeEvents());

        elbeLor.setPassback("passback-cache", new PassbackItem(FACEBOOK, "", false), new PassbackItem(FACEBOOK, "unit", false));
        elbeLor.cacheInterstitial(activity, "passback-cache");
        idle();
        assertEquals(Arrays.asList("cached passback-cache"), takeEvents());

        elbeLor.setPassback("passback-cache-none", new PassbackItem(GOOGLE, "", false));
        elbeLor.cacheInterstitial(activity, "passback-cache-none");
        idle();
        // With a single failing item, the cache path ends in AdManager's failed-to-cache callback
        // with NO_FILL.
        assertEquals(Arrays.asList("failed to cache passback-cache-none: " + NO_FILL), takeEvents());
    }

    @Test
    public void cachedInterstitialIsHeldUntilOpenedOnEachNetwork() {
        for (PassbackItem.Network network : PassbackItem.Network.values()) {
            String placement = "cache-" + network;
            elbeLor.setPassback(placement, new PassbackItem(network, "unit", false));
            elbeLor.cacheInterstitial(activity, placement);
            // The cache completes only once the main looper runs, so nothing is held before idle.
            assertFalse(elbeLor.hasCachedInterstitial(placement));
            idle();
            assertTrue(elbeLor.hasCachedInterstitial(placement));

            // The failure names the app's placement, not the network's ad unit.
            elbeLor.cacheInterstitial(activity, placement);
            assertEquals(Arrays.asList("cached " + placement, "failed to cache " + placement + ": " + EXISTS), takeEvents());

            // Opening a cached ad hands the first passback item to the adapter held for the
            // placement; per these assertions Google reports only closed while Facebook reports
            // ready, then closed, and either way no cached ad is left afterwards.
            elbeLor.openInterstitial(activity, placement);
            List<String> shown = network == GOOGLE ? Arrays.asList("closed " + placement) : Arrays.asList("ready " + placement, "closed " + placement);
            assertEquals(shown, takeEvents());
            assertFalse(elbeLor.hasCachedInterstitial(placement));
        }
    }

    private String googleRequestFor(String gender, String birthday, String placement) {
        Map<String, String> userInfo = new HashMap<>();
        userInfo.put(ElbeLor.KEY_USER_INFO_GENDER, gender);
        userInfo.put(ElbeLor.KEY_USER_INFO_BIRTHDAY, birthday);
        elbeLor.setUserInfo(userInfo);
        // The item's childrenDirected flag is expected to appear as childDirected=true in the
        // logged request.
        elbeLor.setPassback(placement, new PassbackItem(GOOGLE, "unit", true));
        elbeLor.openInterstitial(activity, placement);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GoogleAds");
        // Read without idle, so the assertions rely on the GoogleAds line logged during this open
        // call itself, as the last one.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void userInfoAndChildDirectedTagTargetGoogleRequests() {
        // A lowercase f gives gender=2, and an eight-digit yyyyMMdd birthday is logged with
        // dashes.
        assertTrue(googleRequestFor("f", "19900415", "target-f").endsWith("gender=2 birthday=1990-04-15 childDirected=true"));
        // Everything before month and day is the year.
        assertTrue(googleRequestFor("M", "900415", "target-m").endsWith("gender=1 birthday=0090-04-15 childDirected=true"));
        // An unmatched gender gives 0, and a dashed, unpadded birthday is not parsed, leaving
        // null.
        assertTrue(googleRequestFor("x", "1990-4-15", "target-x").endsWith("gender=0 birthday=null childDirected=true"));
    }
}
