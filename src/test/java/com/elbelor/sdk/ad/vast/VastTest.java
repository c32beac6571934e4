/*
 * Tests VAST parsing and tracking under Robolectric against a loopback HTTP server that queues
 * each request it gets. setUp starts the server on a free port and initializes ElbeLor with a
 * built activity. It then reads the vast.xml resource and points every SERVER placeholder at the
 * server's /t path, so the document's tracking URLs reach this test. Last, it parses the result as
 * a pre-roll, medium-rectangle Vast. Tests read requests back in arrival order with take, which
 * gives null after its timeout, and tearDown stops the server.
 */
package com.elbelor.sdk.ad.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;

import eventserver.EventServer;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastTest {

    private EventServer server;
    private Activity activity;
    private Vast vast;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; getPort reads the port that was chosen.
        server = new EventServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.init(activity);
        InputStream in = getClass().getResourceAsStream("vast.xml");
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
                .replace("SERVER", "http://127.0.0.1:" + server.getPort() + "/t");
        vast = new Vast(new StringReader(xml), "pre-roll", AdDimension.MEDIUM_RECTANGLE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Searches only the first creative group of the ad and returns the first linear ad found
     * there, or null, which the callers would then dereference.
     */
    private static LinearAd linear(VideoAd ad) {
        for (Creative creative : ad.creativeList.get(0)) {
            if (creative.linearAd != null) {
                return creative.linearAd;
            }
        }
        return null;
    }

    /**
     * A null request from a timed-out take fails this assertion instead of throwing. For example,
     * "GET /t/click?at=3" yields "click?at=3".
     */
    private String path(String request) {
        assertTrue(request, request != null && request.startsWith("GET /t/"));
        return request.substring("GET /t/".length());
    }

    @Test
    public void parsesAdsInSequenceWithTheirCreativesAndExtension() {
        assertEquals("3.0", vast.version);
        assertEquals("wrapper", vast.adList.get(0).id);
        assertTrue(vast.hasWrapper());
        assertEquals("https://partner.example/vast.xml", vast.adList.get(0).adTagUri);

        VideoAd inline = vast.adList.get(1);
        assertFalse(inline.isWrapper);
        assertEquals("Spring sale", inline.adTitle);
        assertEquals("imp", inline.impressionTracking.trackingId);
        // creativeList holds groups of creatives: the first group has two creatives and the second
        // starts with the creative whose id is companion.
        assertEquals(2, inline.creativeList.size());
        assertEquals(2, inline.creativeList.get(0).size());
        assertEquals("companion", inline.creativeList.get(1).iterator().next().id);

        LinearAd linear = linear(inline);
        assertEquals("A-1", linear.getCreativeAdId());
        assertEquals(10000, linear.duration);
        assertEquals(5, linear.skipOffset);
        assertEquals("https://cdn.example/ad.mp4", linear.getFirstMediaFile().src);
        assertEquals(800, linear.getFirstMediaFile().getBitrate(), 0);
        assertEquals(1, linear.getTrackingEvents(Tracking.Event.Start).size());
        assertTrue(linear.getTrackingEvents(Tracking.Event.Midpoint).isEmpty());
        assertEquals(Arrays.asList("https://shop.example/sale"), linear.clickThroughs);

        // The loop keeps the last creative in group 0 that has non-linear ads. If no creative has
        // one, the assertion below hits a null.
        NonLinearAd nonLinear = null;
        for (Creative creative : inline.creativeList.get(0)) {
            if (!creative.nonLinearAds.isEmpty()) {
                nonLinear = creative.nonLinearAds.get(0);
            }
        }
        assertEquals(ComplexAd.ResourceType.Static, nonLinear.getResourceType());
        assertEquals("https://shop.example/overlay", nonLinear.getClickThrough());
        assertTrue(nonLinear.getClickTracking().endsWith("/t/overlay-click"));

        CompanionAd companion = inline.creativeList.get(1).iterator().next().companionAds.get(0);
        assertEquals(300, companion.width);
        assertEquals("https://frames.example:8443", companion.getIframeHost());
        assertEquals("https://shop.example/companion", companion.getClickThrough());
        assertTrue(companion.getClickTracking().endsWith("/t/companion-click"));

        assertTrue(inline.customTrackings.get(Tracking.Event.Close).trackingUri.endsWith("/t/close"));
        assertEquals(1, inline.customTrackings.size());
        // Extension values are keyed by name, and a nested value uses a slash-joined key such as
        // Skin/color.
        assertEquals("dark", inline.extensionAttributes.get("Skin"));
        assertEquals("red", inline.extensionAttributes.get("Skin/color"));
    }

    @Test
    public void documentWithoutAdsThrows() {
        // fail() throws an AssertionError, which is not an Exception, so this catch does not
        // swallow it.
        try {
            new Vast(new StringReader("<VAST version=\"3.0\"></VAST>"), "pre-roll", AdDimension.BANNER);
            fail();
        } catch (Exception e) {
            assertEquals("Empty Ads", e.getMessage());
        }
    }

    @Test
    public void trackingsReachTheirServerOnceWithTemplatesFilled() throws Exception {
        VideoAd inline = vast.adList.get(1);
        LinearAd linear = linear(inline);

        // The impression is sent twice, but the expected sequence below holds a single impression
        // request, so the repeat must produce none.
        VastUtils.sendTrackingEvent(activity, inline, Tracking.Event.Impression, 0);
        VastUtils.sendTrackingEvent(activity, inline, Tracking.Event.Impression, 0);
        linear.checkVideoPlayingRate(activity, 0, 0);
        // The value of at is the position in whole seconds: 2500 gives at=2 with firstQuartile and
        // 7500 gives at=7. The repeated 5000 and 10000 add no second midpoint or complete.
        for (int position : new int[]{2500, 4000, 5000, 5000, 7500, 10000, 10000}) {
            linear.checkVideoPlayingRate(activity, position, 10000);
        }
        // The "end" request marks the end of the sequence, on the assumption that requests arrive
        // in the order they were sent.
        VastUtils.sendTracking(activity, "http://127.0.0.1:" + server.getPort() + "/t/end", 0);

        String impression = path(server.take(5000));
        // Filled templates leave no "{" in the URL, and the ts value starts with "20".
        assertTrue(impression, impression.startsWith("impression?ts=20"));
        assertTrue(impression, impression.contains("&deviceId="));
        assertFalse(impression, impression.contains("{"));
        List<String> played = new ArrayList<>();
        for (String request; !"end".equals(request = path(server.take(5000))); ) {
            played.add(request);
        }
        assertEquals(Arrays.asList("firstQuartile?at=2", "progress4s?at=4", "midpoint?at=5", "thirdQuartile?at=7",
                "complete?at=10"), played);
    }

    @Test
    public void clicksAndErrorsAreSent() throws Exception {
        VideoAd inline = vast.adList.get(1);
        LinearAd linear = linear(inline);

        // A click at 3000 sends the click tracking with at=3. It also starts an activity for the
        // first clickThrough URL.
        assertTrue(VastUtils.openClickThrough(activity, linear, 3000));
        assertEquals("click?at=3", path(server.take(5000)));
        assertEquals("https://shop.example/sale", shadowOf(activity).getNextStartedActivity().getDataString());

        VastUtils.sendCustomClick(activity, linear, linear.customClicks.get(0));
        assertEquals("custom", path(server.take(5000)));

        VastUtils.sendTrackingError(activity, inline.errorUri, 0, 405);
        assertEquals("error?ad=inline&reason=405", path(server.take(5000)));
        // A null after 200 ms shows that no extra request, such as a repeated click, was sent.
        assertNull(server.take(200));
    }
}
