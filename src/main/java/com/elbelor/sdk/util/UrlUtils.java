package com.elbelor.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens URLs in the activity that the device has for them, such as the browser.
 */
public final class UrlUtils {

    /**
     * Opens url, or altUrl when url is empty or no activity can open it.
     */
    public static void openUrls(Context context, String url, String altUrl) {
        if (context == null || openUrl(context, url)) {
            return;
        }
        openUrl(context, altUrl);
    }

    private static boolean openUrl(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
