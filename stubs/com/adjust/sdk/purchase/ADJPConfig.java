package com.adjust.sdk.purchase;

/** Stand-in for the Adjust purchase SDK's configuration. */
public class ADJPConfig {
    final String appToken;
    final String environment;
    ADJPLogLevel logLevel = ADJPLogLevel.INFO;

    /**
     * The token and environment are kept but never checked.
     */
    public ADJPConfig(String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(ADJPLogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
