package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalAccount;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook login. A login opens the login screen for a result; when it comes back
 * with RESULT_OK the user is signed in to a local test account with the permissions asked for,
 * RESULT_CANCELED is a cancel, and any other result an error.
 */
public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();
    private Collection<String> requestedPermissions = new ArrayList<String>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new LoginResult(LocalAccount.signIn(requestedPermissions)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed with result " + resultCode));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Any permissions are accepted here, where the Facebook SDK rejects read permissions passed as
     * publish ones with a FacebookException.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        requestedPermissions = new ArrayList<String>(permissions);
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        LocalAccount.signOut();
    }
}
