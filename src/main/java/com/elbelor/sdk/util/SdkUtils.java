package com.elbelor.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads of the SDK: one worker thread, so work handed to it runs in order, and the main thread.
 */
public final class SdkUtils {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    /**
     * Always posts, even on the main thread, so the runnable runs on a later loop pass.
     */
    public static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
