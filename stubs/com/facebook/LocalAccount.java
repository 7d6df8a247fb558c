package com.facebook;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the Facebook SDK stand-in: the local test account a login signs in to. Its profile is
 * the Graph's "me" when a test stored one.
 */
public class LocalAccount {
    public static final String USER_ID = "local-test-account";

    public static AccessToken signIn(Collection<String> permissions) {
        Set<String> granted = new HashSet<String>(permissions);
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null) {
            granted.addAll(previous.getPermissions());
        }
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), USER_ID, granted);
        AccessToken.setCurrentAccessToken(token);
        Object me = GraphRequest.stored("me");
        JSONObject user = me instanceof JSONObject ? (JSONObject) me : new JSONObject();
        Profile.setCurrentProfile(new Profile(user.optString("id", USER_ID), user.optString("first_name", null),
                user.optString("last_name", null), user.optString("name", null)));
        return token;
    }

    public static void signOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
