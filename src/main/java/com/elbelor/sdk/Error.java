/*
 * Lists the error codes the SDK reports, each with a fixed message that the app's listener
 * receives as errorMessage.
 */
package com.elbelor.sdk;

/**
 * Errors that the SDK reports to the app.
 */
public final class Error {

    public enum ErrorCode {
        VPErrorTypeNoAd("No ad is available for the placement."),
        VPErrorTypeRequestedTooSoon("The ad was requested again before the last request finished."),
        VPErrorTypeCanceledByHandler("The interstitial was cancelled before it could open."),
        VPErrorTypeCachedInterstitialExists("An interstitial is already cached for the placement.");

        /**
         * Fixed per code; AdManager passes it, not the code, to the listener.
         */
        private final String errorMessage;

        ErrorCode(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
