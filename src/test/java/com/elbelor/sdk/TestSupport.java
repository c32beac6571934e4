/*
 * Helpers shared by the SDK's Robolectric tests, which call settle after starting SDK work and
 * before asserting on its effects.
 */
package com.elbelor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets the SDK's worker thread and the paused main looper run until both are quiet, and records
 * what the app's listener hears.
 */
public final class TestSupport {

    public static void settle() throws InterruptedException {
        // Eight rounds, because work on one side can post more work to the other; each round
        // drains the worker, then the main looper.
        for (int i = 0; i < 8; i++) {
            final CountDownLatch latch = new CountDownLatch(1);
            // The worker is a single thread that runs tasks in order, so when this task runs,
            // every task queued before it has finished.
            SdkUtils.runOnWorkerThread(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            // The await's result is ignored: a worker busy for longer than 5 seconds only cuts the
            // round short.
            latch.await(5, TimeUnit.SECONDS);
            // idle runs the main-looper tasks that are due now; delayed ones need the clock moved,
            // as with idleFor.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static class RecordingListener implements ElbeLor.ElbeLorListener {
        public final List<String> heard = new ArrayList<>();

        @Override
        public void onReadyToOpenInterstitial(ElbeLor elbeLor, String placement) {
            heard.add("ready " + placement);
        }

        @Override
        public void onFailedToOpenInterstitial(ElbeLor elbeLor, String placement, String errorMessage) {
            heard.add("failedToOpen " + placement + " " + errorMessage);
        }

        @Override
        public void onClosedInterstitial(ElbeLor elbeLor, String placement, String adapterName) {
            heard.add("closed " + placement + " " + adapterName);
        }

        @Override
        public void onCachedInterstitial(ElbeLor elbeLor, String placement) {
            heard.add("cached " + placement);
        }

        @Override
        public void onFailedToCacheInterstitial(ElbeLor elbeLor, String placement, String errorMessage) {
            heard.add("failedToCache " + placement + " " + errorMessage);
        }

        @Override
        public void onRequestedReward(ElbeLor elbeLor, String placement, List<VPReward> rewards) {
            for (VPReward reward : rewards) {
                // One entry per reward, e.g. "reward home Video coin 5"; an empty list adds none.
                heard.add("reward " + placement + " " + reward.getType() + " " + reward.getName() + " " + reward.getAmount());
            }
        }
    }
}
