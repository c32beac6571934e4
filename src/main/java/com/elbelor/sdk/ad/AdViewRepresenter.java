package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/**
 * Shows an ad network's view inside a {@link VPAdView} and passes the view's lifecycle on.
 */
public interface AdViewRepresenter {

    void addViewToParent(VPAdView parent, VPAdView.Listener listener);

    void resume();

    void pause();

    /**
     * Destroys the network's view and tells the listener onClosed.
     */
    void destroy();

    int getWidth();

    int getHeight();

    VPAdView.Listener getAdViewListener();
}
