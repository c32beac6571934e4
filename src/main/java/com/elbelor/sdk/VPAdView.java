package com.elbelor.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view that holds a banner; an Ad's AdViewRepresenter puts the network's view into it.
 */
public class VPAdView extends FrameLayout {

    public interface Listener {
        void onLoaded();

        void onClosed();
    }

    public VPAdView(Context context) {
        super(context);
    }

    public VPAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
