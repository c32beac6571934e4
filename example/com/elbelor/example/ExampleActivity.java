package com.elbelor.example;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.HybridBridge;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.AdFlowController;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * An app's screen: a web page talking to the SDK through the bridge, and a banner below it.
 */
public class ExampleActivity extends Activity {

    WebView webView;
    VPAdView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it stores the application context that later SDK calls read through
        // ElbeLor.getContext.
        ElbeLor.init(this);
        // Stored in the shared user info, which is copied into every event queued after this call.
        ElbeLor.setUserId("player-1");

        webView = new WebView(this);
        webView.setWebViewClient(new HybridBridge(this, webView).getWebViewClient());
        bannerView = new VPAdView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the web view take all the height the banner leaves; the
        // banner is added with the vertical layout's default params, full width and its own
        // height.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bannerView);
        setContentView(root);

        try {
            // AppNexus first; when it has no ad, AdX takes over.
            final PassbackItem first = new PassbackItem("appnexus", "", AdDimension.BANNER);
            AdRequestOptions options = new AdRequestOptions(this, "main-banner", AdDimension.BANNER, new AdListener() {
                @Override
                public void adPrepared(AdContainer adContainer) {
                    // Only the first prepared ad is shown; any others in the container are ignored
                    // here.
                    adContainer.getAds().get(0).getAdViewRepresenter().addViewToParent(bannerView, new VPAdView.Listener() {
                        @Override
                        public void onLoaded() {
                            System.out.println("banner shown: " + bannerView.getChildAt(0).getClass().getName());
                        }

                        @Override
                        public void onClosed() {
                            System.out.println("banner closed");
                        }
                    });
                }

                @Override
                public void adNotFound() {
                    System.out.println("no banner");
                }
            });
            // Wrapped in an ArrayList because setPassbacks takes one, and the singleton list
            // itself cannot be changed.
            options.setPassbacks(new ArrayList<>(Collections.singletonList(
                    new PassbackItem("adx", "example-adx-unit", AdDimension.BANNER))));
            final AdFlowController controller = new AdFlowController(options);
            // The request starts on the worker thread, where the flow listener's callbacks are
            // marked to run.
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    // The first item's own adapter makes the first try; the passbacks stored in
                    // options are the later tries.
                    controller.requestAd(first.getAdAdapter(), first);
                }
            });
        } catch (Exception e) {
            // Any failure while building the request is rethrown unchecked, so onCreate fails
            // instead of silently leaving the banner empty.
            throw new IllegalStateException(e);
        }
    }
}
