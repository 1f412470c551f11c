package com.elbelor.sdk;

/**
 * Errors that the SDK reports to the app's listener, each with its message.
 */
public class Error {

    public enum ErrorCode {
        VPErrorTypeRequestedTooSoon("The interstitial is still loading: requested too soon."),
        VPErrorTypeCachedInterstitialExists("A cached interstitial already exists for this placement."),
        VPErrorTypeNoFill("No network of the placement's passback has an ad.");

        private final String errorMessage;

        ErrorCode(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
