package com.elbelor.sdk.ad;

import android.content.Context;

import java.util.List;

/**
 * Impression data of ads.
 */
public final class Impression {

    /**
     * Stores the assets of the given ads before they show. The networks' banners bring their
     * assets inside their own views, so they leave nothing to store here.
     */
    public static void cacheAssets(Context context, List<Ad> ads) {
    }

    /**
     * Thrown when impression data, such as a VAST tracking, can't be read.
     */
    public static class ImpressionParseException extends Exception {
        public ImpressionParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
