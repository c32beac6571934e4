package com.elbelor.sdk.ad;

import android.support.annotation.WorkerThread;

import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the outcome of an adapter's ad request on the worker thread. Network callbacks come on the
 * main thread and hand over through {@link #fromUiThread()}.
 */
public abstract class AdFlowListener {

    @WorkerThread
    public abstract void filled(ArrayList<Ad> ads);

    @WorkerThread
    public abstract void noAd();

    @WorkerThread
    public abstract void addPassbacks(ArrayList<PassbackItem> newPassbacks);

    @WorkerThread
    public abstract void addBackupAds(ArrayList<Ad> ads);

    public FromUiThread fromUiThread() {
        return new FromUiThread();
    }

    /**
     * Passes filled and noAd from the main thread to the worker thread.
     */
    public class FromUiThread {

        public void filled(final List<Ad> ads) {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.filled(new ArrayList<>(ads));
                }
            });
        }

        public void noAd() {
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    AdFlowListener.this.noAd();
                }
            });
        }
    }
}
