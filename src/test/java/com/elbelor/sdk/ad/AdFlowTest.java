/*
 * Robolectric tests of the banner request flow, from an AdFlowController through a chain of
 * passback items. Each request builds options for placement "home-banner" whose listener records
 * "prepared" or "notFound" and keeps the prepared container. It then runs requestAd for the first
 * item on the SDK's worker thread and settles both threads, so the heard list is complete when the
 * asserts run. The items in the options are the ones tried after the first.
 */
package com.elbelor.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.TestSupport;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    private final List<String> heard = new ArrayList<>();
    /**
     * The container from the latest adPrepared; tests read its first ad.
     */
    private AdContainer prepared;

    @Before
    public void setUp() {
        ElbeLor.init(Robolectric.buildActivity(Activity.class).get());
    }

    private AdRequestOptions options(Activity activity, AdDimension dimension, PassbackItem... passbacks) {
        AdRequestOptions options = new AdRequestOptions(activity, "home-banner", dimension, new AdListener() {
            @Override
            public void adPrepared(AdContainer adContainer) {
                prepared = adContainer;
                heard.add("prepared");
            }

            @Override
            public void adNotFound() {
                heard.add("notFound");
            }
        });
        // A fresh ArrayList, since Arrays.asList alone is fixed in size.
        options.setPassbacks(new ArrayList<>(Arrays.asList(passbacks)));
        return options;
    }

    private void request(AdRequestOptions options, final PassbackItem first) throws InterruptedException {
        final AdFlowController controller = new AdFlowController(options);
        // requestAd runs on the worker thread; settle waits for it and for the main-looper work it
        // posts.
        SdkUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                controller.requestAd(first.getAdAdapter(), first);
            }
        });
        TestSupport.settle();
    }

    private static PassbackItem item(String provider, String placement, AdDimension dimension) throws Exception {
        return new PassbackItem(provider, placement, dimension);
    }

    @Test
    public void failingItemPassesToTheNextWhoseBannerShows() throws Exception {
        // Each network is tried in its own activity, behind an adcolony item that comes first.
        for (String provider : new String[]{"appnexus", "facebook", "adx"}) {
            heard.clear();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            request(options(activity, AdDimension.BANNER, item(provider, provider + "-unit", AdDimension.BANNER)),
                    item("adcolony", "app/zone", AdDimension.BANNER));

            // Exactly one callback is expected, "prepared", with no "notFound" before it.
            assertEquals(provider, Arrays.asList("prepared"), heard);
            Ad ad = prepared.getAds().get(0);
            assertEquals("home-banner", prepared.getPlacement());
            // The prepared ad is expected to have been validity-checked.
            assertTrue(ad.isValidChecked());

            VPAdView adView = new VPAdView(activity);
            final List<String> viewEvents = new ArrayList<>();
            VPAdView.Listener viewListener = new VPAdView.Listener() {
                @Override
                public void onLoaded() {
                    viewEvents.add("loaded");
                }

                @Override
                public void onClosed() {
                    viewEvents.add("closed");
                }
            };
            AdViewRepresenter representer = ad.getAdViewRepresenter();
            representer.addViewToParent(adView, viewListener);
            // Attaching puts one child view into the VPAdView.
            assertEquals(provider, 1, adView.getChildCount());
            // BANNER is expected to measure 320 by 50 for every network.
            assertEquals(provider, 320, representer.getWidth());
            assertEquals(provider, 50, representer.getHeight());
            representer.resume();
            representer.pause();
            representer.destroy();
            // Across attach, resume, pause and destroy, the view listener hears exactly "loaded"
            // then "closed".
            assertEquals(provider, Arrays.asList("loaded", "closed"), viewEvents);
        }
    }

    @Test
    public void backupAdsComeWhenEveryItemFailsElseNotFound() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both items have empty network placements and no "notFound" is expected, so the backup ad
        // is what gets prepared.
        AdRequestOptions options = options(activity, AdDimension.BANNER, item("adx", "", AdDimension.BANNER));
        Ad backup = new Ad("home-banner", AdDimension.BANNER);
        options.setBackupAds(new ArrayList<>(Arrays.asList(backup)));
        options.setCallbackBeforeCachingAssets(true);
        request(options, item("appnexus", "", AdDimension.BANNER));
        assertEquals(Arrays.asList("prepared"), heard);
        // The very backup instance is handed out, not a copy.
        assertSame(backup, prepared.getAds().get(0));
        assertTrue(backup.isValidChecked());

        heard.clear();
        // The same failing items with no backup ads end in "notFound".
        request(options(activity, AdDimension.BANNER), item("appnexus", "", AdDimension.BANNER));
        assertEquals(Arrays.asList("notFound"), heard);
    }

    @Test
    public void audienceNetworkRefusesOtherDimensionsAndASecondBannerPerContext() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDimension leaderboard = new AdDimension(728, 90);
        // A 728 by 90 leaderboard is expected to be refused by the facebook adapter.
        request(options(activity, leaderboard), item("facebook", "fb-unit", leaderboard));
        assertEquals(Arrays.asList("notFound"), heard);

        request(options(activity, AdDimension.MEDIUM_RECTANGLE), item("facebook", "fb-unit", AdDimension.MEDIUM_RECTANGLE));
        // A second medium-rectangle request in the same activity is expected to be refused after
        // the first one prepares.
        request(options(activity, AdDimension.MEDIUM_RECTANGLE), item("facebook", "fb-unit", AdDimension.MEDIUM_RECTANGLE));
        assertEquals(Arrays.asList("notFound", "prepared", "notFound"), heard);
        // The prepared ad is 250 high, the medium rectangle's height.
        assertEquals(250, prepared.getAds().get(0).getAdViewRepresenter().getHeight());
    }

    @Test
    public void appNexusBannerHandedToASecondViewEndsThere() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        request(options(activity, AdDimension.BANNER), item("appnexus", "an-unit", AdDimension.BANNER));
        AdViewRepresenter representer = prepared.getAds().get(0).getAdViewRepresenter();
        VPAdView first = new VPAdView(activity);
        VPAdView second = new VPAdView(activity);
        // A null view listener is accepted.
        representer.addViewToParent(first, null);
        representer.addViewToParent(second, null);
        // The second add moves the ad's view: the first parent is left empty and the second holds
        // it.
        assertEquals(0, first.getChildCount());
        assertEquals(1, second.getChildCount());
    }

    @Test
    public void providerNamesGiveOneAdapterEachAndUnknownNamesThrow() throws Exception {
        for (String provider : new String[]{"adcolony", "appnexus", "facebook", "adx"}) {
            PassbackItem first = item(provider, "p", AdDimension.BANNER);
            assertEquals(provider, first.getAdAdapter().getName());
            // Items of one provider share one adapter instance, whatever their network placement.
            assertSame(first.getAdAdapter(), item(provider, "q", AdDimension.BANNER).getAdAdapter());
        }
        try {
            // An unknown provider makes the PassbackItem constructor throw, with a message naming
            // it.
            item("mopub", "p", AdDimension.BANNER);
            fail();
        } catch (Exception e) {
            assertEquals("Provider 'mopub' is not supported.", e.getMessage());
        }
    }
}
