package com.elbelor.sdk.util;

import android.content.res.Resources;

/**
 * Converts density-independent pixels to pixels by the display's density.
 */
public final class DipUtils {

    public static int convertDipToPixel(int dip) {
        return convertDipToPixel((double) dip);
    }

    public static int convertDipToPixel(double dip) {
        return (int) Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
    }
}
