package com.elbelor.sdk;

import android.app.Activity;

import com.elbelor.sdk.util.SdkUtils;

/**
 * Hands the outcomes of interstitials to the listener that the app set on {@link ElbeLor}, on the
 * main thread. The listener's exceptions are swallowed.
 */
public final class AdManager {

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    /**
     * True when the activity that asked for the interstitial is gone or finishing.
     */
    public boolean isInterstitialCancelled(Activity activity, String placement) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public void executeCallbackFailedToOpenInterstitial(Activity activity, final String placement, final Error.ErrorCode errorCode) {
        SdkUtils.runOnMainThread(new ListenerCall() {
            @Override
            void call(ElbeLor elbeLor, ElbeLor.ElbeLorListener listener) {
                listener.onFailedToOpenInterstitial(elbeLor, placement, errorCode.getErrorMessage());
            }
        });
    }

    public void executeCallbackClosedInterstitial(final String placement, final String adapterName) {
        SdkUtils.runOnMainThread(new ListenerCall() {
            @Override
            void call(ElbeLor elbeLor, ElbeLor.ElbeLorListener listener) {
                listener.onClosedInterstitial(elbeLor, placement, adapterName);
            }
        });
    }

    public void executeCallbackFailedToCacheInterstitial(final String placement, final Error.ErrorCode errorCode) {
        SdkUtils.runOnMainThread(new ListenerCall() {
            @Override
            void call(ElbeLor elbeLor, ElbeLor.ElbeLorListener listener) {
                listener.onFailedToCacheInterstitial(elbeLor, placement, errorCode.getErrorMessage());
            }
        });
    }

    public void executeCallbackToCachedInterstitial(final String placement) {
        SdkUtils.runOnMainThread(new ListenerCall() {
            @Override
            void call(ElbeLor elbeLor, ElbeLor.ElbeLorListener listener) {
                listener.onCachedInterstitial(elbeLor, placement);
            }
        });
    }

    /**
     * Calls the app's listener, if set; as a SafeRunnable it reports the listener's exceptions
     * instead of throwing them.
     */
    private abstract static class ListenerCall extends SafeRunnable {
        @Override
        protected void runInternal() {
            final ElbeLor elbeLor = ElbeLor.getInstance();
            final ElbeLor.ElbeLorListener listener = elbeLor.getListener();
            if (listener != null) {
                call(elbeLor, listener);
            }
        }

        abstract void call(ElbeLor elbeLor, ElbeLor.ElbeLorListener listener);
    }
}
