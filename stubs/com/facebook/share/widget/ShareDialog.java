package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook share dialog. Showing it opens the share screen for a result; when it
 * comes back with RESULT_OK the photos are posted to the Graph's "me/photos", RESULT_CANCELED is
 * a cancel, and any other result an error.
 */
public class ShareDialog {
    public static final String SHARE_ACTION = "com.facebook.share.SHARE";
    public static final int SHARE_REQUEST_CODE = 64207;

    private final Activity activity;
    private SharePhotoContent pending;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Always true here, where the Facebook SDK checks whether the device can show that content
        // type.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(post()));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed with result " + resultCode));
                }
                return true;
            }
        });
    }

    public void show(SharePhotoContent content) {
        pending = content;
        activity.startActivityForResult(new Intent(SHARE_ACTION), SHARE_REQUEST_CODE);
    }

    private String post() {
        // Records the post in GraphRequest's local store and returns a made-up post id, where the
        // Facebook SDK posts through Facebook.
        synchronized (GraphRequest.class) {
            Object stored = GraphRequest.stored("me/photos");
            JSONArray photos = stored instanceof JSONArray ? (JSONArray) stored : new JSONArray();
            String postId = "post-" + (photos.length() + 1);
            try {
                for (int i = 0; i < pending.getPhotos().size(); i++) {
                    photos.put(new JSONObject().put("id", postId + "-" + i));
                }
            } catch (JSONException e) {
                throw new FacebookException(e.toString());
            }
            GraphRequest.store("me/photos", photos);
            return postId;
        }
    }
}
