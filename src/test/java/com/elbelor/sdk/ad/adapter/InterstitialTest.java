/*
 * Robolectric tests of opening and caching interstitials through the facebook, adx and adcolony
 * adapters, judged by the callbacks that a RecordingListener set on ElbeLor hears, in order. setUp
 * gives each case a new activity, a cleared listener and a new placement name, and tests that loop
 * over providers call it again for each provider, so no placement is reused. Items carry that
 * placement as their original one, PassbackControllers hold the items to try after a failure, and
 * settle waits for the worker thread and main looper before the asserts.
 */
package com.elbelor.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.TestSupport;
import com.elbelor.sdk.TestSupport.RecordingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    private static final String ADCOLONY = "app-1/zone-1";
    /**
     * Static, so the count keeps rising across test instances: setUp makes names such as
     * "interstitial-1", "interstitial-2" and so on.
     */
    private static int placements;

    private final RecordingListener listener = new RecordingListener();
    private Activity activity;
    private String placement;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.init(activity);
        ElbeLor.getInstance().setListener(listener);
        listener.heard.clear();
        placement = "interstitial-" + (++placements);
    }

    private PassbackItem item(String provider, String networkPlacement) throws Exception {
        PassbackItem item = new PassbackItem(provider, networkPlacement, AdDimension.BANNER);
        // Callbacks are expected to name this placement, not the network one.
        item.setOriginalPlacement(placement);
        return item;
    }

    private static PassbackController chain(PassbackItem... items) {
        // A mutable copy of the items, and an empty list for the second argument.
        return new PassbackController(new ArrayList<>(Arrays.asList(items)), new ArrayList<com.elbelor.sdk.ad.Ad>());
    }

    private void open(PassbackItem item, PassbackController controller) throws InterruptedException {
        item.getAdAdapter().openInterstitial(activity, item, controller);
        TestSupport.settle();
    }

    @Test
    public void openShowsAfterTheReadyCallbackAndTheCloseNamesTheAdapter() throws Exception {
        // For facebook and adx, one open gives "ready" then "closed" with the adapter's name, and
        // nothing else.
        for (String provider : new String[]{"facebook", "adx"}) {
            setUp();
            open(item(provider, "unit"), new PassbackController());
            assertEquals(Arrays.asList("ready " + placement, "closed " + placement + " " + provider), listener.heard);
        }

        setUp();
        PassbackItem adColony = item("adcolony", ADCOLONY);
        adColony.setReward("coin", 5);
        // The first adcolony open fails with the no-ad message; a second open of the same item
        // succeeds and reports the item's reward as type Video, coin 5, between ready and closed.
        open(adColony, new PassbackController());
        open(adColony, new PassbackController());
        assertEquals(Arrays.asList("failedToOpen " + placement + " " + ErrorCode.VPErrorTypeNoAd.getErrorMessage(),
                "ready " + placement, "reward " + placement + " Video coin 5", "closed " + placement + " adcolony"),
                listener.heard);
    }

    @Test
    public void adColonysOwnRewardCountsWhenTheItemHasNone() throws Exception {
        // zone-1 gets a reward of its own, gem 3; the item sets none.
        AdColony.setZoneReward("zone-1", "gem", 3);
        PassbackItem adColony = item("adcolony", ADCOLONY);
        open(adColony, new PassbackController());
        open(adColony, new PassbackController());
        open(adColony, new PassbackController());
        // Of the three opens, two are expected to report that zone reward.
        assertEquals(listener.heard.toString(), 2,
                Collections.frequency(listener.heard, "reward " + placement + " Video gem 3"));
    }

    @Test
    public void openWhileLoadingIsRequestedTooSoon() throws Exception {
        for (String provider : new String[]{"facebook", "adx", "adcolony"}) {
            setUp();
            PassbackItem item = item(provider, provider.equals("adcolony") ? ADCOLONY : "unit");
            // The first open has a further item to fall back on; the second starts before settle,
            // while the first is under way, and is expected to fail as requested too soon.
            item.getAdAdapter().openInterstitial(activity, item, chain(item(provider, "")));
            item.getAdAdapter().openInterstitial(activity, item, new PassbackController());
            TestSupport.settle();
            assertTrue(provider + listener.heard, listener.heard.contains(
                    "failedToOpen " + placement + " " + ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage()));
        }
    }

    @Test
    public void failingItemPassesToTheNextUnderTheSamePlacementThenFailsToOpen() throws Exception {
        // The facebook item with no network placement fails and the chain ends at the adx item,
        // which shows; the callbacks still carry the test's placement.
        open(item("facebook", ""), chain(item("appnexus", "an"), item("adx", "unit")));
        assertEquals(Arrays.asList("ready " + placement, "closed " + placement + " adx"), listener.heard);

        setUp();
        // When every item in the chain fails, the single callback is failedToOpen with the no-ad
        // message.
        open(item("adx", ""), chain(item("facebook", "")));
        assertEquals(Arrays.asList("failedToOpen " + placement + " " + ErrorCode.VPErrorTypeNoAd.getErrorMessage()),
                listener.heard);
    }

    @Test
    public void aFailedItemsNextItemOnTheSameNetworkStillLoads() throws Exception {
        for (String provider : new String[]{"facebook", "adx"}) {
            setUp();
            // An adapter that just failed on an empty placement still loads its next item on the
            // same network, the one with "unit".
            open(item(provider, ""), chain(item(provider, "unit")));
            assertEquals(provider, Arrays.asList("ready " + placement, "closed " + placement + " " + provider), listener.heard);

            setUp();
            PassbackItem failing = item(provider, "");
            // The same holds for caching: one "cached" and no failure.
            failing.getAdAdapter().cacheInterstitial(activity, failing, chain(item(provider, "unit")));
            TestSupport.settle();
            assertEquals(provider, Arrays.asList("cached " + placement), listener.heard);
        }
    }

    @Test
    public void anAdColonyPlacementThatConfiguresNoZonePassesOnEachTime() throws Exception {
        // A new adapter, not the one shared through PassbackItem; its network placement "no-zones"
        // is expected to pass on to the adx item on both opens and on the cache.
        AdColonyAdapter unconfigured = new AdColonyAdapter();
        PassbackItem item = item("adcolony", "no-zones");
        for (int i = 0; i < 2; i++) {
            unconfigured.openInterstitial(activity, item, chain(item("adx", "unit")));
            TestSupport.settle();
        }
        unconfigured.cacheInterstitial(activity, item, chain(item("adx", "unit")));
        TestSupport.settle();
        assertEquals(Arrays.asList("ready " + placement, "closed " + placement + " adx", "ready " + placement,
                "closed " + placement + " adx", "cached " + placement), listener.heard);
    }

    @Test
    public void cachedInterstitialHoldsWhileItsTtlDoesAndShowsOnALaterOpen() throws Exception {
        for (String provider : new String[]{"facebook", "adx", "adcolony"}) {
            setUp();
            PassbackItem item = item(provider, provider.equals("adcolony") ? ADCOLONY : "unit");
            // A 60000 ms time to live keeps the cache valid through all the checks below.
            item.setCacheTimeToLive(60000);
            AdAdapter adapter = item.getAdAdapter();
            adapter.cacheInterstitial(activity, item, new PassbackController());
            TestSupport.settle();
            assertEquals(provider, Arrays.asList("cached " + placement), listener.heard);
            // The selector is expected to map the placement to the adapter that holds its
            // interstitial.
            assertSame(adapter, AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement));
            assertTrue(provider, adapter.hasCachedInterstitial(placement, item.getPlacement()));

            adapter.cacheInterstitial(activity, item, new PassbackController());
            TestSupport.settle();
            // A second cache for a placement that already holds one fails, as the second entry
            // heard.
            assertEquals(provider, "failedToCache " + placement + " "
                    + ErrorCode.VPErrorTypeCachedInterstitialExists.getErrorMessage(), listener.heard.get(1));
            open(item, new PassbackController());
            // The later open shows the cached one: "ready" and "closed" are the third and fourth
            // entries.
            assertEquals(provider, Arrays.asList("ready " + placement, "closed " + placement + " " + provider),
                    listener.heard.subList(2, 4));
        }

        setUp();
        PassbackItem item = item("adx", "unit");
        item.setCacheTimeToLive(1000);
        item.getAdAdapter().cacheInterstitial(activity, item, new PassbackController());
        TestSupport.settle();
        assertTrue(item.getAdAdapter().hasCachedInterstitial(placement, "unit"));
        // 1100 ms is past the 1000 ms time to live, so the cached interstitial is expected to be
        // gone.
        Thread.sleep(1100);
        assertFalse(item.getAdAdapter().hasCachedInterstitial(placement, "unit"));
    }

    @Test
    public void cachingWithNoItemLeftFails() throws Exception {
        PassbackItem item = item("facebook", "");
        // The facebook item fails and the appnexus item caches nothing, so caching ends with the
        // no-ad message.
        item.getAdAdapter().cacheInterstitial(activity, item, chain(item("appnexus", "an")));
        TestSupport.settle();
        assertEquals(Arrays.asList("failedToCache " + placement + " " + ErrorCode.VPErrorTypeNoAd.getErrorMessage()),
                listener.heard);
    }

    @Test
    public void openForAFinishingActivityIsCancelled() throws Exception {
        for (String provider : new String[]{"facebook", "adx"}) {
            setUp();
            // The activity is finished first, so the open is expected to be cancelled with the
            // canceled-by-handler message instead of showing.
            activity.finish();
            open(item(provider, "unit"), new PassbackController());
            assertEquals(Arrays.asList("failedToOpen " + placement + " "
                    + ErrorCode.VPErrorTypeCanceledByHandler.getErrorMessage()), listener.heard);
        }
    }
}
