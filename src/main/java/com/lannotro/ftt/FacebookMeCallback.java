/*
 * Handles the Graph API "me" response. On a request error it restarts login through the manager.
 * Otherwise it stores the user's picture URL in the static ourPictureUrl. checkSignInComplete runs
 * afterwards, including when a JSONException is caught.
 */
package com.lannotro.ftt;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookMeCallback implements GraphRequest.GraphJSONObjectCallback {
  final FTTFacebookManager manager;

  FacebookMeCallback(FTTFacebookManager manager) {
    this.manager = manager;
  }

  @Override
  public void onCompleted(JSONObject user, GraphResponse response) {
    try {
      FacebookRequestError requestError = response.getError();
      if (requestError != null) {
        // Only non-negative error codes are toasted and logged, but startLogin runs for any error.
        if (requestError.getErrorCode() >= 0) {
          FTTDeviceManager.showToast(requestError.getErrorMessage(), 0);
          DebugLog.error("Facebook", "Facebook newMeRequest error: " + requestError.toString());
        }
        manager.startLogin();
      } else if (user != null) {
        JSONObject picture = user.getJSONObject("picture");
        if (picture != null) {
          JSONObject data = picture.getJSONObject("data");
          if (data != null) {
            FTTFacebookManager.ourPictureUrl = data.getString("url");
          }
        }
      }
    } catch (JSONException e) {
      DebugLog.error("Facebook", "Get URL error: " + e.toString());
    }
    FTTFacebookManager.checkSignInComplete(manager);
  }
}
