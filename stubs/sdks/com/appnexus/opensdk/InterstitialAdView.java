/* Stand-in for the AppNexus SDK: an interstitial view, which the adapter never loads. */
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {

    public InterstitialAdView(Context context) {
        super(context);
    }
}
