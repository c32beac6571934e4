/*
 * Lets a page in a WebView send commands to the app by navigating to "vpbridge" URLs, and can send
 * some clicked links out to the device browser. The client from getWebViewClient offers each
 * navigation to shouldOverrideUrlLoading first. That method reads the URL host as the command name
 * and the query as its parameters, and handleCommands sends them on to init, tracking, user-info
 * or URL-opening code. Navigations that are not commands go next to the UrlChangeDetector chosen
 * by setOpenLandingInBrowser. Detectors record when and for which URL each WebView callback fired,
 * and use those timings to stop the WebView and open the clicked URL externally. Until
 * setOpenLandingInBrowser is called, the detector is null and only bridge commands are
 * intercepted.
 */
package com.elbelor.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.UrlUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

/**
 * Provide a bridge between the web view and the application.
 */
public final class HybridBridge {

    /**
     * Log tag for the bridge, also used by the nested detectors through debug.
     */
    private static final String TAG = "HybridBridge";

    private static final String BRIDGE_SCHEME = "vpbridge";
    /**
     * Hosts that canOpenUrlInBrowser refuses to send to the browser; only the host part of the
     * parsed URL is kept, so matching ignores path and scheme.
     */
    private static final List<String> AD_REQUEST_HOSTS = Arrays.asList(
            Uri.parse("https://imp.adnetwork.example").getHost()
    );

    /**
     * Weak references, so the bridge does not keep the activity or view alive; each use checks
     * get() for null and the detectors share these same references.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<WebView> webViewRef;

    /**
     * Read by the WebViewClient callbacks, which copy it to a local before the null check because
     * it can be replaced by setOpenLandingInBrowser at any time.
     */
    private UrlChangeDetector urlChangeDetector;

    public HybridBridge(Activity activity, WebView webView) {
        this.activityRef = new WeakReference<>(activity);
        this.webViewRef = new WeakReference<>(webView);
    }

    /**
     * API 11–20 gets a detector fed by the String intercept callback, 21 and up one fed by
     * WebResourceRequest details, and anything lower one that only sees overrides. Calling this
     * again replaces the detector and drops its recorded timings; a null condition leaves only the
     * ad-host check in canOpenUrlInBrowser.
     */
    public void setOpenLandingInBrowser(@Nullable OpenLandingInBrowserCondition condition) {
        if (11 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 21) {
            urlChangeDetector = new UrlChangeDetectorHoneycomb(activityRef, webViewRef, condition);
        } else if (21 <= Build.VERSION.SDK_INT) {
            urlChangeDetector = new UrlChangeDetectorLollipop(activityRef, webViewRef, condition);
        } else {
            urlChangeDetector = new UrlChangeDetectorOld(activityRef, webViewRef, condition);
        }
    }

    /**
     * Returns true only for bridge URLs, which are consumed and never loaded; an unparsable URL is
     * reported and yields false, so the WebView and the detector still see it.
     */
    public boolean shouldOverrideUrlLoading(String url) {
        URI parsed;
        try {
            parsed = new URI(url);
        } catch (URISyntaxException e) {
            VPLog.v(TAG, "URISyntaxException");
            VPExceptionHandler.report(e);
            return false;
        }

        // The scheme is compared with equals, so only the exact lowercase "vpbridge" counts as a
        // command.
        if (BRIDGE_SCHEME.equals(parsed.getScheme())) {
            handleCommands(parsed.getHost(), new QueryParamMap(parsed.getRawQuery()));

            return true;
        }

        return false;
    }

    /**
     * Unknown command names are ignored silently. Every branch except requestToOpenUrl hands its
     * work to another thread; URL opening runs directly on the calling thread, and it may receive
     * a null activity.
     */
    private void handleCommands(String command, QueryParamMap queryParamMap) {
        if ("requestToInit".equals(command)) {
            requestToInit();
        } else if ("requestToTrack".equals(command)) {
            String p = queryParamMap.get("p");
            requestToTrack(p);
        } else if ("requestToTrackAsk".equals(command)) {
            String ask = queryParamMap.get("ask");
            requestToTrackAsk(ask);
        } else if ("requestToSetUserInfo".equals(command)) {
            String key = queryParamMap.get("key");
            String val = queryParamMap.get("val");
            requestToSetUserInfo(key, val);
        } else if ("requestToOpenUrl".equals(command)) {
            String url = queryParamMap.get("url");
            String altUrl = queryParamMap.get("altUrl");
            UrlUtils.openUrls(activityRef.get(), url, altUrl);
        }
    }

    /**
     * Get {@link WebViewClient} which configured to work with this hybrid bridge.
     *
     * You need to set it to the {@link WebView} calling {@link WebView#setWebViewClient(WebViewClient)}
     *
     * @return Web view client to use.
     */
    public WebViewClient getWebViewClient() {
        // A new client is built on each call, but every client reads the bridge's current detector
        // field, so a detector set after installation still takes effect.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge commands win over the detector; a command URL is never counted as a
                // navigation.
                if (HybridBridge.this.shouldOverrideUrlLoading(url)) {
                    return true;
                }

                final UrlChangeDetector detector = HybridBridge.this.urlChangeDetector;
                if (detector != null && detector.shouldOverrideUrlLoading(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                final UrlChangeDetector detector = HybridBridge.this.urlChangeDetector;
                if (detector != null && detector.shouldInterceptRequest(
                        request.getUrl(), request.getMethod(), request.hasGesture(), request.isForMainFrame()
                )) {
                    // Both paths return a response that lets the WebView load the request
                    // normally; calling the detector matters for the timing it records and for any
                    // redirect it triggers.
                    return null;
                }

                return super.shouldInterceptRequest(view, request);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                final UrlChangeDetector detector = HybridBridge.this.urlChangeDetector;
                // The version check keeps this overload from feeding the detector on API 21 and
                // up, where the WebResourceRequest overload already reports the same request.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                        && detector != null && detector.shouldInterceptRequest(url)) {
                    return null;
                }

                return super.shouldInterceptRequest(view, url);
            }
        };
    }

    /**
     * When the activity is gone the action still runs, on the caller's thread, instead of being
     * dropped.
     */
    private void runOnUiThread(Runnable action) {
        final Activity activity = activityRef.get();
        if (activity == null) {
            VPLog.v(TAG, "activity is null. so executing action right away...");
            action.run();
            return;
        }

        activity.runOnUiThread(action);
    }

    /**
     * Serializes user info on a worker thread, then calls the page from the main thread, where the
     * WebView must be touched. If serialization throws, jsonStrAtWorker stays null and the script
     * becomes "window.VP._initDoneFromBridge(null)".
     */
    private void requestToInit() {
        SdkUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                final UserInfo userInfo = UserInfo.copy(ElbeLor.getUserInfo());

                String jsonStr = null;
                try {
                    jsonStr = new EventModel().toJsonEvent(userInfo).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String jsonStrAtWorker = jsonStr;
                SdkUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VPLog.v(TAG, "requestToInit");
                        runJavaScript(String.format("window.VP._initDoneFromBridge(%s)", jsonStrAtWorker));
                    }
                });
            }
        });
    }

    /**
     * Runs script by loading a javascript: URL, e.g. "window.VP._init()" becomes
     * "javascript:window.VP._init()"; if the view has been collected the call is only logged.
     */
    private void runJavaScript(String javascript) {
        final WebView webView = webViewRef.get();

        if (webView == null) {
            VPLog.v(TAG, "runJavaScript : webView is missing");
            return;
        }

        VPLog.v(TAG, "runJavaScript : " + javascript);
        webView.loadUrl(String.format("javascript:%s", javascript));
    }

    /**
     * The "p" parameter is itself a query string and is parsed again. The presence of a
     * revenueAmount key selects the purchase path; e.g.
     * "eventName=buy&revenueAmount=9.99&currency=USD" tracks a purchase of 9.99, while a string
     * without revenueAmount tracks a plain event using eventValue.
     */
    private void requestToTrack(final String p) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrack : " + p);
                QueryParamMap pMap = new QueryParamMap(p);
                String eventCategory = pMap.get("eventCategory");
                String name = pMap.get("eventName");
                String eventLabel = pMap.get("eventLabel");

                if (pMap.containsKey("revenueAmount")) {
                    float revenueAmount = pMap.getFloat("revenueAmount");
                    String revenueCurrency = pMap.get("currency");
                    String orderId = pMap.get("orderId");
                    String productId = pMap.get("productId");
                    ElbeLor.getInstance().trackPurchaseEvent(eventCategory, name, eventLabel, revenueAmount, revenueCurrency, orderId, productId, null, null);
                } else {
                    float eventValue = pMap.getFloat("eventValue");
                    ElbeLor.getInstance().trackEvent(eventCategory, name, eventLabel, eventValue);
                }
            }
        });
    }

    /**
     * Hands the raw "ask" value straight to the core campaign tracker on the UI thread.
     */
    private void requestToTrackAsk(final String ask) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrackAsk : " + ask);
                ElbeLor.getInstance().getCore().trackCampaign(ask);
            }
        });
    }

    /**
     * Each key selects one setter, and unknown keys do nothing. For "level" and "friends" the
     * value must parse as an int; e.g. val "12" sets 12, while "abc" or a missing value throws
     * NumberFormatException, which is caught so that no setter is called.
     */
    private void requestToSetUserInfo(final String key, final String val) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToSetUserInfo : " + key + ", " + val);
                switch (key) {
                    case "userId":
                        ElbeLor.setUserId(val);
                        break;
                    case "accountType":
                        ElbeLor.setUserAccountType(val);
                        break;
                    case "level":
                        try {
                            int levelInt = Integer.valueOf(val);
                            ElbeLor.setUserLevel(levelInt);
                        } catch (NumberFormatException ignore) {
                        }
                        break;
                    case "serverId":
                        ElbeLor.setUserServerId(val);
                        break;
                    case "birth":
                        ElbeLor.setUserBirth(val);
                        break;
                    case "gender":
                        ElbeLor.setUserGender(val);
                        break;
                    case "friends":
                        try {
                            int friendsInt = Integer.valueOf(val);
                            ElbeLor.setUserFriends(friendsInt);
                        } catch (NumberFormatException ignore) {
                        }
                }
            }
        });
    }

    /**
     * Consulted only by canOpenUrlInBrowser, after the ad-host check, with the clicked URL already
     * parsed.
     */
    public interface OpenLandingInBrowserCondition {
        /**
         * 랜딩한 페이지를 브라우저에서 표시하기 위한 조건을 지정할 수 있다.
         *
         * @param clickedUrl 클릭한 URL
         * @return true = 브라우저에서 열기 허용, false = 브라우저에서 열기 방지
         */
        boolean shouldOpenLandingInBrowser(Uri clickedUrl);
    }

    /**
     * Base detector whose hooks all return false, i.e. never intercept; subclasses override the
     * callbacks they can observe and share the timing helpers and the redirect logic below.
     */
    private static class UrlChangeDetector {
        /**
         * Window in milliseconds; it is compared against System.currentTimeMillis differences and
         * also used as the postDelayed delay.
         */
        final protected int EVENT_TIME_GAP = 10;

        private WeakReference<Activity> activityRef;
        private final WeakReference<WebView> webViewRef;
        private OpenLandingInBrowserCondition openLandingInBrowserCondition;

        UrlChangeDetector(@NonNull WeakReference<Activity> activityRef,
                          @NonNull WeakReference<WebView> webViewRef,
                          @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            this.activityRef = activityRef;
            this.webViewRef = webViewRef;
            this.openLandingInBrowserCondition = openLandingInBrowserCondition;
        }

        boolean shouldOverrideUrlLoading(String url) {
            return false;
        }

        boolean shouldInterceptRequest(String url) {
            return false;
        }

        boolean shouldInterceptRequest(Uri url, String method, boolean hasGesture, boolean isForMainFrame) {
            return false;
        }

        /**
         * True when the timestamp is outside now ± 10 ms; e.g. with now at 1000, 995 gives false
         * and 0 (never recorded) gives true.
         */
        boolean notExistsRecently(long occurTimestamp) {
            final long now = System.currentTimeMillis();
            return !(now - EVENT_TIME_GAP <= occurTimestamp && occurTimestamp <= now + EVENT_TIME_GAP);
        }

        // 주어진 {url} 을 실제 단말의 브라우저에서 오픈할 수 있는 상태인지 여부를 조사한다.
        // - 광고 요청을 위한 도메인은 아닌지
        // - 조건이 설정된 경우에는 그 조건이 브라우저에서 열기를 허용하는지
        boolean canOpenUrlInBrowser(String url) {
            final Uri clickedUrl = Uri.parse(url);
            final String parsedHost = clickedUrl.getHost();
            // Any match with an ad-request host refuses the browser immediately, before the
            // optional condition is asked.
            for (String bannedHost : AD_REQUEST_HOSTS) {
                if (StringUtils.isSame(parsedHost, bannedHost)) {
                    return false;
                }
            }

            final OpenLandingInBrowserCondition condition = this.openLandingInBrowserCondition;
            if (condition != null && !condition.shouldOpenLandingInBrowser(clickedUrl)) {
                return false;
            }

            return true;
        }

        /**
         * The stop and goBack are posted to the UI thread, while the URL is opened right away on
         * the calling thread, so their order is not fixed. Nothing happens if the activity is
         * gone; if only the view is gone, the URL is still opened.
         */
        void stopWebViewAndOpenUrl(String clickedUrl) {
            final WebView webView = webViewRef.get();
            final Activity activity = activityRef.get();
            if (activity != null) {
                if (webView != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.stopLoading();
                            webView.goBack();
                        }
                    });
                }

                UrlUtils.openUrls(activity, clickedUrl, null);
            }
        }

        void debug(String msg) {
            VPLog.d(TAG, msg);
        }

        /**
         * True when both callbacks were recorded (non-zero) and second falls in [first, first +
         * 10]; e.g. 1000 and 1004 gives true, while 1000 and 1011 or 1004 and 1000 give false.
         */
        boolean bothInOrder(long first, long second) {
            return (first != 0 && second != 0 && first <= second && second <= (first + EVENT_TIME_GAP));
        }

        /**
         * True when first was recorded and second is not within ± 10 ms of it; e.g. first 1000
         * with second 0 gives true, and with second 1005 gives false.
         */
        boolean firstOnlySecondNoExist(long first, long second) {
            if (first == 0 || (first - EVENT_TIME_GAP <= second && second <= first + EVENT_TIME_GAP)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Keeps the latest time and URL of each callback type; the two entry points are synchronized
     * because WebView delivers intercept callbacks off the UI thread and overrides on it.
     */
    private static class UrlChangeDetectorHoneycomb extends UrlChangeDetector {
        private long latestSOULTimestamp = 0;
        private long latestSIRTimestamp = 0;

        private String latestSOULUrl;
        private String latestSIRUrl;

        UrlChangeDetectorHoneycomb(@NonNull WeakReference<Activity> activityRef,
                                   @NonNull WeakReference<WebView> webViewRef,
                                   @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        @Override
        synchronized boolean shouldOverrideUrlLoading(String url) {
            latestSOULTimestamp = System.currentTimeMillis();
            latestSOULUrl = url;

            return check();
        }

        @Override
        synchronized boolean shouldInterceptRequest(String url) {
            latestSIRTimestamp = System.currentTimeMillis();
            latestSIRUrl = url;

            return check();
        }

        /**
         * Short-circuit order matters: the timing test comes first and fails while
         * latestSIRTimestamp is 0, so latestSIRUrl is never null when it is parsed.
         */
        private boolean check() {
            // Case A is a request with no override within 10 ms. It is re-checked after 10 ms on
            // the main thread, and if no override has arrived near that moment, the view is undone
            // and the URL opened. It returns false, so the request proceeds meanwhile.
            boolean isCaseA = firstOnlySecondNoExist(latestSIRTimestamp, latestSOULTimestamp) &&
                    canOpenUrlInBrowser(latestSIRUrl);
            if (isCaseA) {
                final String clicked = latestSIRUrl;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the field at run time, so an override recorded during the delay
                        // cancels the redirect.
                        if (notExistsRecently(latestSOULTimestamp)) {
                            debug("UrlChangeDetectorHoneycomb : case A");
                            stopWebViewAndOpenUrl(clicked);
                        }
                    }
                }, EVENT_TIME_GAP);

                return false;
            }

            // Case B is an override followed within 10 ms by a request for the same URL; it
            // redirects immediately and returns true, which blocks the load when reached from
            // shouldOverrideUrlLoading.
            boolean isCaseB = bothInOrder(latestSOULTimestamp, latestSIRTimestamp) &&
                    StringUtils.isSame(latestSOULUrl, latestSIRUrl) &&
                    canOpenUrlInBrowser(latestSOULUrl);
            if (isCaseB) {
                debug("UrlChangeDetectorHoneycomb : case B");
                stopWebViewAndOpenUrl(latestSOULUrl);

                return true;
            }

            return false;
        }
    }

    /**
     * Has no request timing: any http or https navigation allowed by canOpenUrlInBrowser is
     * stopped and opened externally, and other schemes load normally.
     */
    private static class UrlChangeDetectorOld extends UrlChangeDetector {
        UrlChangeDetectorOld(@NonNull WeakReference<Activity> activityRef,
                             @NonNull WeakReference<WebView> webViewRef,
                             @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        @Override
        boolean shouldOverrideUrlLoading(String url) {
            boolean isCaseA = (url.startsWith("http://") || url.startsWith("https://")) &&
                    canOpenUrlInBrowser(url);
            if (isCaseA) {
                stopWebViewAndOpenUrl(url);
                debug("UrlChangeDetectorOld : shouldOverrideUrlLoading (" + url + ")");
                return true;
            }

            return false;
        }
    }

    /**
     * Like the Honeycomb detector, but also records the request method, gesture flag and frame, so
     * both cases also require a user gesture and a GET request.
     */
    private static class UrlChangeDetectorLollipop extends UrlChangeDetector {
        private long latestSOULTimestamp = 0;
        private long latestSIRTimestamp = 0;

        private String latestSOULUrl;
        private Uri latestSIRUri;
        private String latestSIRMethod;
        private boolean latestSIRHasGesture;
        private boolean latestSIRForMainFrame;

        UrlChangeDetectorLollipop(@NonNull WeakReference<Activity> activityRef,
                                  @NonNull WeakReference<WebView> webViewRef,
                                  @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        @Override
        synchronized boolean shouldOverrideUrlLoading(String url) {
            latestSOULTimestamp = System.currentTimeMillis();
            latestSOULUrl = url;

            return check();
        }

        @Override
        synchronized boolean shouldInterceptRequest(Uri url, String method, boolean hasGesture, boolean isForMainFrame) {
            latestSIRTimestamp = System.currentTimeMillis();
            latestSIRUri = url;
            latestSIRMethod = method;
            latestSIRHasGesture = hasGesture;
            latestSIRForMainFrame = isForMainFrame;

            return check();
        }

        boolean check() {
            // Case A accepts only sub-frame requests; the leading timestamp test fails until a
            // request is recorded, which keeps latestSIRUri from being dereferenced while null.
            boolean isCaseA = firstOnlySecondNoExist(latestSIRTimestamp, latestSOULTimestamp) &&
                    latestSIRHasGesture &&
                    !latestSIRForMainFrame &&
                    StringUtils.isSameIgnoreCase("GET", latestSIRMethod) &&
                    canOpenUrlInBrowser(latestSIRUri.toString());
            if (isCaseA) {
                final Uri clicked = latestSIRUri;
                // Deferred by 10 ms and re-checked against the override time current at run time,
                // as in the Honeycomb detector.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notExistsRecently(latestSOULTimestamp)) {
                            debug("UrlChangeDetectorLollipop : case A");
                            stopWebViewAndOpenUrl(clicked.toString());
                        }
                    }
                }, EVENT_TIME_GAP);

                return false;
            }

            // Case B accepts only main-frame requests whose URL string equals the override URL
            // recorded at most 10 ms earlier.
            boolean isCaseB = bothInOrder(latestSOULTimestamp, latestSIRTimestamp) &&
                    latestSIRHasGesture &&
                    latestSIRForMainFrame &&
                    StringUtils.isSameIgnoreCase("GET", latestSIRMethod) &&
                    StringUtils.isSame(latestSOULUrl, latestSIRUri.toString()) &&
                    canOpenUrlInBrowser(latestSOULUrl);
            if (isCaseB) {
                debug("UrlChangeDetectorLollipop : case B");
                stopWebViewAndOpenUrl(latestSOULUrl);

                return true;
            }

            return false;
        }
    }
}
