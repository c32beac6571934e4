package com.elbelor.example;

import static org.robolectric.Shadows.shadowOf;

import com.elbelor.sdk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleActivity under Robolectric, playing the page's part, and prints what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The page asks the bridge to initialise, as its script would.
        activity.webView.getWebViewClient().shouldOverrideUrlLoading(activity.webView, "vpbridge://requestToInit");
        TestSupport.settle();
        System.out.println("bridge answered: " + shadowOf(activity.webView).getLastLoadedUrl());
        activity.finish();
    }
}
