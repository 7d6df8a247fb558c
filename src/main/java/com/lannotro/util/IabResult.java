/*
 * Made once per operation and never changed. The code is appended to the message, so IabResult(3,
 * "x") prints as IabResult: x (response: 3).
 */
package com.lannotro.util;

/**
 * The outcome of a billing operation: a billing response code (0 is success) or one of the
 * helper's own negative codes, and a message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        // Only code 0 counts as success, so every negative helper code and every other store code
        // is a failure.
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
