package com.lorravo.googleplay;

/**
 * Outcome of an in-app billing operation: the billing response code (0 is success; the helper's
 * own errors are negative) and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult{" + response + ", " + message + "}";
    }
}
