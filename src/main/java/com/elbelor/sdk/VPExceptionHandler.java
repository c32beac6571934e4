package com.elbelor.sdk;

import android.util.Log;

/**
 * Reports exceptions that the SDK catches, so they show in the log without stopping the app.
 */
public final class VPExceptionHandler {

    public static void report(Throwable e) {
        Log.e("ElbeLor", "caught exception", e);
    }
}
