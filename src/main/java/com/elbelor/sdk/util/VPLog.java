package com.elbelor.sdk.util;

import android.util.Log;

/**
 * Logging of the SDK. cp logs a checkpoint of a flow, such as an ad network's answer.
 */
public final class VPLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void cp(String tag, String msg) {
        Log.i(tag, msg);
    }
}
