/* Stand-in for the AppNexus SDK: the base of its ad views. */
package com.appnexus.opensdk;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {

    AdView(Context context) {
        super(context);
    }
}
