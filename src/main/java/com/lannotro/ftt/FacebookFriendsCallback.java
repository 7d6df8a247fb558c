/*
 * Turns a Graph API friends JSON array into ProductInfo entries on a new background thread, so the
 * parsing stays off the calling thread. It replaces the manager's friends list, reports the count
 * through FTTJNI.getFriendsComplete, then calls FTTFacebookManager.checkSignInComplete.
 */
package com.lannotro.ftt;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookFriendsCallback implements GraphRequest.GraphJSONArrayCallback {
  final FTTFacebookManager manager;

  FacebookFriendsCallback(FTTFacebookManager inManager) {
    manager = inManager;
  }

  @Override
  public void onCompleted(final JSONArray jsonArray, GraphResponse response) {
    // A null array returns before the thread starts, so neither getFriendsComplete nor
    // checkSignInComplete is called for that response.
    if (jsonArray == null) return;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The list is replaced before parsing, so a JSONException part-way leaves it holding
          // only the entries read up to that point.
          manager.friends = new ArrayList<ProductInfo>();
          for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            if (jsonObj != null) {
              ProductInfo info = new ProductInfo();
              info.productId = jsonObj.getString("id");
              info.name = jsonObj.getString("name");
              // ProductInfo fields are reused here: description holds first_name, imageUrl holds
              // last_name, and priceText holds the picture URL, or "" when none is set.
              info.description = jsonObj.getString("first_name");
              info.imageUrl = jsonObj.getString("last_name");
              info.priceText = "";
              JSONObject picture = jsonObj.getJSONObject("picture");
              if (picture != null) {
                JSONObject pictureData = picture.getJSONObject("data");
                if (pictureData != null) {
                  info.priceText = pictureData.getString("url");
                }
              }
              manager.friends.add(i, info);
            }
          }
          if (manager.friends != null) {
            FTTJNI.getFriendsComplete(manager.friends.size());
          } else {
            FTTJNI.getFriendsComplete(0);
          }
        } catch (JSONException e) {
          DebugLog.error("Facebook", "Friend exception: " + e.toString());
        }
        // This runs after the try block, so a JSONException skips getFriendsComplete but still
        // reaches the sign-in check.
        FTTFacebookManager.checkSignInComplete(manager);
      }
    });
    thread.start();
  }
}
