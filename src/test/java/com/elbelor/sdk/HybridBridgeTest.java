package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eventserver.EventServer;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    private EventServer eventServer;
    private Activity activity;
    private WebView webView;
    private HybridBridge bridge;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        eventServer = new EventServer(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.init(activity);
        // The URL takes the port the server reports, so the queue's posts reach this test's
        // server.
        EventQueue.getInstance().setServerUrl("http://127.0.0.1:" + eventServer.getPort() + "/event");
        webView = new WebView(activity);
        bridge = new HybridBridge(activity, webView);
        client = bridge.getWebViewClient();
        webView.setWebViewClient(client);
    }

    @After
    public void tearDown() {
        eventServer.stop();
    }

    private boolean load(String url) {
        // Returns whether the client handled the URL itself instead of letting the web view load
        // it; the bridge commands asserted here return true.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void initAnswersThePageWithTheUserInfo() throws Exception {
        ElbeLor.setUserId("user-7");
        ElbeLor.setUserLevel(12);

        assertTrue(load("vpbridge://requestToInit"));
        // settle lets the worker thread and the paused main looper run, so the answer's JavaScript
        // has been loaded before it is read.
        TestSupport.settle();

        String loaded = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.VP._initDoneFromBridge(";
        assertTrue(loaded, loaded.startsWith(prefix));
        // Cuts the call prefix and the closing parenthesis, leaving the JSON argument:
        // "...Bridge({"userId":"user-7"})" yields {"userId":"user-7"}.
        JSONObject json = new JSONObject(loaded.substring(prefix.length(), loaded.length() - 1));
        assertEquals("user-7", json.getString("userId"));
        assertEquals("12", json.getString("level"));
        assertNotNull(json.getString("deviceId"));
    }

    @Test
    public void trackedEventAndPurchaseReachTheEventServer() throws Exception {
        // The event travels as one query string, encoded as the single p parameter; the space in
        // 'stage clear' is expected to reach the server intact.
        String p = Uri.encode("eventCategory=game&eventName=stage clear&eventLabel=s1&eventValue=2.5");
        assertTrue(load("vpbridge://requestToTrack?p=" + p));
        // body fails with its message on a null result, so an event that never arrives fails the
        // test here.
        JSONObject event = body(eventServer.take(5000));
        assertEquals("game", event.getString("eventCategory"));
        assertEquals("stage clear", event.getString("eventName"));
        assertEquals("s1", event.getString("eventLabel"));
        assertEquals(2.5, event.getDouble("eventValue"), 0.001);

        p = Uri.encode("eventCategory=shop&eventName=buy&revenueAmount=1.99&currency=USD&orderId=o-1&productId=gem");
        load("vpbridge://requestToTrack?p=" + p);
        JSONObject purchase = body(eventServer.take(5000));
        assertEquals(1.99, purchase.getDouble("revenueAmount"), 0.001);
        assertEquals("USD", purchase.getString("currency"));
        assertEquals("o-1", purchase.getString("orderId"));
        assertEquals("gem", purchase.getString("productId"));
        // No eventValue was sent with this purchase, so the key is expected to be absent rather
        // than 0.
        assertFalse(purchase.has("eventValue"));

        load("vpbridge://requestToTrack?p=" + Uri.encode("eventName=tap&eventValue=many"));
        // 'many' is not a number, so eventValue is expected as 0, the value QueryParamMap.getFloat
        // gives such text.
        assertEquals(0, body(eventServer.take(5000)).getDouble("eventValue"), 0);
    }

    @Test
    public void askReachesTheEventServer() throws Exception {
        load("vpbridge://requestToTrackAsk?ask=" + Uri.encode("spring sale"));
        assertEquals("spring sale", body(eventServer.take(5000)).getString("ask"));
    }

    private static JSONObject body(String request) throws Exception {
        assertNotNull("no request reached the event server", request);
        // The server reports a request as method, path and then the body after one space, so the
        // JSON starts right after "POST /event ".
        assertTrue(request, request.startsWith("POST /event "));
        return new JSONObject(request.substring("POST /event ".length()));
    }

    @Test
    public void userInfoLandsInElbeLor() {
        // Each pair goes out as its own requestToSetUserInfo call; these values need no encoding.
        String[][] pairs = {{"userId", "u-1"}, {"accountType", "guest"}, {"level", "3"}, {"serverId", "asia"},
                {"birth", "19900521"}, {"gender", "F"}, {"friends", "40"}};
        for (String[] pair : pairs) {
            load("vpbridge://requestToSetUserInfo?key=" + pair[0] + "&val=" + pair[1]);
        }
        // A non-numeric level sent last must not replace the earlier "3", as the level assert
        // below expects.
        load("vpbridge://requestToSetUserInfo?key=level&val=high");

        Map<String, String> userInfo = ElbeLor.getUserInfo();
        assertEquals("u-1", userInfo.get(ElbeLor.KEY_USER_INFO_USER_ID));
        assertEquals("guest", userInfo.get(ElbeLor.KEY_USER_INFO_ACCOUNT_TYPE));
        assertEquals("3", userInfo.get(ElbeLor.KEY_USER_INFO_LEVEL));
        assertEquals("asia", userInfo.get(ElbeLor.KEY_USER_INFO_SERVER_ID));
        assertEquals("19900521", userInfo.get(ElbeLor.KEY_USER_INFO_BIRTHDAY));
        assertEquals("F", userInfo.get(ElbeLor.KEY_USER_INFO_GENDER));
        assertEquals("40", userInfo.get(ElbeLor.KEY_USER_INFO_FRIENDS));
    }

    @Test
    public void openUrlFallsBackToAltUrlWhenUrlCantBeOpened() {
        // With activity checking on, startActivity throws ActivityNotFoundException for an intent
        // that nothing resolves, which is what lets the bridge fall back to altUrl.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/item"));
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
        resolveInfo.activityInfo.packageName = "browser";
        resolveInfo.activityInfo.name = "Browser";
        // Only this https URL resolves, to a made-up browser activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, resolveInfo);

        load("vpbridge://requestToOpenUrl?url=" + Uri.encode("https://shop.example/item") + "&altUrl=x");
        // The url resolves, so it opens and altUrl "x" is ignored.
        assertEquals("https://shop.example/item", shadowOf(activity).getNextStartedActivity().getDataString());

        load("vpbridge://requestToOpenUrl?url=" + Uri.encode("market://details?id=game")
                + "&altUrl=" + Uri.encode("https://shop.example/item"));
        assertEquals("https://shop.example/item", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The page's navigation and its request, within the detector's 10 ms of each other. */
    private void click(String url) {
        Request request = new Request(url, true);
        load(url);
        client.shouldInterceptRequest(webView, request);
    }

    @Test
    public void clickedLandingOpensInTheBrowser() {
        // A null condition is expected to open every clicked landing in the browser.
        bridge.setOpenLandingInBrowser(null);
        // With canGoBack true, the web view is expected to step back once after the page goes to
        // the browser, as the goBack count checks.
        shadowOf(webView).setCanGoBack(true);
        click("https://landing.example/page");

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://landing.example/page", opened.getDataString());
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        bridge.setOpenLandingInBrowser(null);
        // A frame request with no matching navigation is the second path: the open is expected
        // once the main looper has run for 20 ms, past the 10 ms window.
        client.shouldInterceptRequest(webView, new Request("https://landing.example/frame", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("https://landing.example/frame", shadowOf(activity).getNextStartedActivity().getDataString());

        // The same kind of click on an ad-network request URL is expected to start no activity.
        click("https://imp.adnetwork.example/request");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This condition says no for landing.example, so the click below stays in the web view.
        bridge.setOpenLandingInBrowser(new HybridBridge.OpenLandingInBrowserCondition() {
            @Override
            public boolean shouldOpenLandingInBrowser(Uri clickedUrl) {
                return !"landing.example".equals(clickedUrl.getHost());
            }
        });
        click("https://landing.example/other");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A GET that the user's click started. */
    private static class Request implements WebResourceRequest {
        private final Uri url;
        /**
         * Separates page navigations from frame loads in the click test.
         */
        private final boolean forMainFrame;

        Request(String url, boolean forMainFrame) {
            this.url = Uri.parse(url);
            this.forMainFrame = forMainFrame;
        }

        @Override
        public Uri getUrl() {
            return url;
        }

        @Override
        public boolean isForMainFrame() {
            return forMainFrame;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            // Every request reports a user gesture; only the URL and the frame flag vary.
            return true;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
