package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/** Stand-in for the AWS Cognito credentials provider: the identity pool the app signs in with. */
public class CognitoCachingCredentialsProvider {
    private final String identityPoolId;
    private final Regions region;

    /**
     * The context goes unused here, while the AWS provider uses it to cache the credentials it
     * fetches from Cognito.
     */
    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
