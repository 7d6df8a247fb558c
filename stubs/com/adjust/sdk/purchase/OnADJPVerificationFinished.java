package com.adjust.sdk.purchase;

/** Stand-in for the Adjust purchase verification listener. */
public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
