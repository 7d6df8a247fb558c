package com.adjust.sdk.purchase;

/** Stand-in for the outcome of an Adjust purchase verification. */
public class ADJPVerificationInfo {
    private final ADJPVerificationState state;
    private final Integer statusCode;
    private final String message;

    public ADJPVerificationInfo(ADJPVerificationState state, Integer statusCode, String message) {
        this.state = state;
        this.statusCode = statusCode;
        this.message = message;
    }

    public ADJPVerificationState getVerificationState() {
        return state;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
