/*
 * Wraps the Facebook Android SDK for a native game layer: login, profile and friend lookup, photo
 * sharing and app-event logging. initialize must run first, because it stores the activity and
 * creates the callback manager that onActivityResult feeds. Login either starts an SDK login
 * through startLogin or, when a token already exists, issues the profile-picture and friends Graph
 * requests at once. Success and failure go back to native code through FTTJNI. Friend and score
 * records reuse ProductInfo fields, and the getters below show which field holds what. Flags such
 * as loggingIn, publishPending and hasPublishPermissions are shared between the login callbacks
 * and the permission checks.
 */
package com.lannotro.ftt;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses must supply GetKeyHash, and may override the empty score hooks that run after publish
 * permissions are granted.
 */
public abstract class FTTFacebookManager {

  /**
   * Static, so it is shared by every instance. It starts as "", is set to null while a fresh fetch
   * is pending, and checkSignInComplete treats any non-null value as loaded.
   */
  static String ourPictureUrl = "";

  /**
   * Created in initialize; login and share callbacks are registered on it, and onActivityResult
   * passes activity results to it.
   */
  private CallbackManager callbackManager;
  protected Activity activity = null;

  private final List<String> publishPermissions;

  /**
   * Set when a publish-permission login is launched, so the next login success is handled as a
   * permission grant rather than a new sign-in.
   */
  private boolean publishPending = false;
  /**
   * Caches a granted publish permission so HavePermissions can skip the token check; Logout clears
   * it.
   */
  private boolean hasPublishPermissions = false;

  /**
   * Friend records as read back by the getters: productId is the id, name the full name,
   * description the first name, imageUrl the last name and priceText the picture URL ("" means
   * none).
   */
  ArrayList<ProductInfo> friends = null;

  /**
   * Score records as read back by the getters: productId is the player id, level the position and
   * sortOrder the score value.
   */
  private ArrayList<ProductInfo> scores = null;

  /**
   * True from startLogin until the login callback reports cancel, error or success; Login returns
   * early while it is set.
   */
  private boolean loggingIn = false;
  /**
   * When non-negative after a publish grant, UpdateScore receives it; otherwise ReadFriendScores
   * runs.
   */
  private int pendingUpdateIndex = -1;

  /**
   * Enables extra toasts on share success and login failure.
   */
  private boolean testHook = false;

  /**
   * Applied to each Graph request built in the login paths.
   */
  private String apiVersion = "v2.12";

  /**
   * Order must match FacebookPredefinedEvent, because logEvent picks the name by the enum ordinal.
   */
  private String[] eventNames = {
    "fb_mobile_tutorial_completion", 
    "fb_mobile_level_achieved",
    "fb_mobile_spent_credits",
    "fb_mobile_achievement_unlocked",
    "fb_mobile_add_payment_info",
    "fb_mobile_add_to_cart",
    "fb_mobile_add_to_wishlist",
    "fb_mobile_complete_registration",
    "fb_mobile_initiated_checkout",
    "fb_mobile_rate",
  };

  public FTTFacebookManager()
  {
    // HavePermissions grants only when the token's permission set contains every entry of this
    // list.
    publishPermissions = Arrays.asList("publish_actions");
  }

  // Reports sign-in once both our picture and the friends list have been loaded
  static void checkSignInComplete(FTTFacebookManager manager)
  {
    // Needs both the picture URL and the friends list to be non-null, so the first arrival does
    // nothing and the second completes sign-in. An empty token logs out and reports code -2.
    if ( ourPictureUrl != null && manager.friends != null ) {
      String accessToken = manager.GetAccessToken();
      if ( accessToken.length() > 0 ) {
        FTTJNI.areConnectedToFacebook(accessToken);
        FTTDeviceManager.showToast("Facebook Sign-in Complete", 1);
      }
      else {
        manager.Logout();
        FTTJNI.failedToConnectToFacebook("Missing token", -2);
      }
    }
  }

  /**
   * Returns "" rather than null when there is no token, so callers can test the length directly.
   */
  public String GetAccessToken() {
    String accessToken = "";

    if (AccessToken.getCurrentAccessToken() != null) {
      String token = AccessToken.getCurrentAccessToken().getToken();
      if (token != null) {
        accessToken = token;
      }
    }
    return accessToken;
  }

  /**
   * Each profile getter returns null when the SDK has no current profile.
   */
  public String GetFacebookFirstName()
  {
    Profile profile = Profile.getCurrentProfile();
    String firstName = null;

    if ( profile != null ) {
      firstName = profile.getFirstName();
    }

    return firstName;
  }

  public String GetFacebookID()
  {
    Profile profile = Profile.getCurrentProfile();
    String id = null;

    if ( profile != null ) {
      id = profile.getId();
    }

    return id;
  }

  public String GetFacebookLastName()
  {
    Profile profile = Profile.getCurrentProfile();
    String lastName = null;

    if ( profile != null ) {
      lastName = profile.getLastName();
    }

    return lastName;
  }

  public String GetFacebookName()
  {
    Profile profile = Profile.getCurrentProfile();
    String name = null;

    if ( profile != null ) {
      name = profile.getName();
    }

    return name;
  }

  public String GetFriendFirstName(int friendNum)
  {
    String firstName = null;

    if ( friends != null ) {
      // Only friends is checked for null here, so friendNum must already be a valid index.
      firstName = friends.get(friendNum).description;
    }

    return firstName;
  }

  public String GetFriendID(int friendNum)
  {
    String id = null;

    // Returns null for an index past the end, unlike the first-name and last-name getters.
    if ( friends != null && friendNum < friends.size() ) {
      id = friends.get(friendNum).productId;
    }

    return id;
  }

  public String GetFriendLastName(int friendNum)
  {
    String lastName = null;

    if ( friends != null ) {
      lastName = friends.get(friendNum).imageUrl;
    }

    return lastName;
  }

  public String GetFriendName(int friendNum)
  {
    String name = null;

    if ( friends != null ) {
      name = friends.get(friendNum).name;
    }

    return name;
  }

  public String GetFriendPictureURL(int friendNum)
  {
    String url = null;

    if ( friends != null && friendNum < friends.size() ) {
      ProductInfo friend = friends.get(friendNum);
      // An empty picture string is reported as null, so callers can test for a missing picture
      // with null alone.
      if ( friend.priceText.length() > 0 ) {
        url = friend.priceText;
      }
    }

    return url;
  }

  public String GetFriendPictureURLFromID(String friendID)
  {
    String pictureURL = null;

    // The player's own id resolves to our picture; other ids take the first friend with that id
    // and a non-empty picture.
    if ( friendID.equals(GetFacebookID()) == true ) {
      pictureURL = GetOurPictureURL();
    }
    else if ( friends != null ) {
      for ( int index = 0; index < friends.size(); ++index )
      {
        ProductInfo friend = friends.get(index);
        if ( friendID.equals(friend.productId) == true && friend.priceText.length() > 0 ) {
          pictureURL = friend.priceText;
          break;
        }
      }
    }

    return pictureURL;
  }

  public int GetFriendPosition(String friendId)
  {
    // Stays -1 when friends is null or no id matches.
    int friendPos = -1;

    if ( friends != null ) {
      for ( int index = 0; index < friends.size(); ++index ) {
        if ( friends.get(index).productId.equals(friendId) == true ) {
          friendPos = index;
          break;
        }
      }
    }

    return friendPos;
  }

  public int GetNumOfScores()
  {
    if ( scores == null ) {
      return 0;
    }

    return scores.size();
  }

  public int GetNumberOfFriends()
  {
    int size = 0;

    if ( friends != null ) {
      size = friends.size();
    }

    return size;
  }

  public String GetOurPictureURL()
  {
    String url = null;

    // Null and "" both mean no picture, so callers only see null.
    if ( ourPictureUrl != null && ourPictureUrl.isEmpty() == false ) {
      url = ourPictureUrl;
    }

    return url;
  }

  public int GetScoreIndexFromID(String id)
  {
    // Linear scan; returns the first match or -1.
    int index = -1;

    if ( scores != null ) {
      for ( int scoresIndex = 0; scoresIndex < scores.size(); ++scoresIndex ) {
        if ( scores.get(scoresIndex).productId.equals(id) ) {
          index = scoresIndex;
          break;
        }
      }
    }

    return index;
  }

  /**
   * Resolves a score's player id to a first name. The player's own entry uses the profile name
   * untruncated. A friend's name is cut to maxNumChars: "Alexandra" with 4 gives length 4 and
   * returns "Alex"; "Ann" with 4 keeps length 3.
   */
  public String GetScoresFirstName(int index, int maxNumChars)
  {
    String firstName = null;

    if ( scores != null && scores.size() > index && index >= 0 ) {
      ProductInfo score = scores.get(index);
      if ( score != null ) {
        String id = score.productId;

        if ( id.equals(GetFacebookID()) == true ) {
          firstName = GetFacebookFirstName();
        }
        else if ( friends != null ) {
          for ( int friendIndex = 0; friendIndex < friends.size(); ++friendIndex ) {
            ProductInfo friend = friends.get(friendIndex);
            if ( id.equals(friend.productId) == true ) {
              int length;
              if ( friend.description.length() <= maxNumChars ) {
                length = friend.description.length();
              }
              else {
                length = maxNumChars;
              }

              firstName = friend.description.substring(0, length);
              break;
            }
          }
        }
      }
    }

    return firstName;
  }

  public String GetScoresID(int index)
  {
    String id = null;

    if ( scores != null && scores.size() > index && index >= 0 ) {
      ProductInfo score = scores.get(index);
      id = score.productId;
    }

    return id;
  }

  /**
   * Same lookup as GetScoresFirstName, but it reads the friend's full name, truncated the same
   * way.
   */
  public String GetScoresName(int index, int maxNumChars)
  {
    String name = null;

    if ( scores != null && scores.size() > index && index >= 0 ) {
      ProductInfo score = scores.get(index);
      if ( score != null ) {
        String id = score.productId;

        if ( id.equals(GetFacebookID()) == true ) {
          name = GetFacebookName();
        }
        else if ( friends != null ) {
          for ( int friendIndex = 0; friendIndex < friends.size(); ++friendIndex ) {
            ProductInfo friend = friends.get(friendIndex);
            if ( id.equals(friend.productId) == true ) {
              int length;
              if ( friend.name.length() <= maxNumChars ) {
                length = friend.name.length();
              }
              else {
                length = maxNumChars;
              }
              name = friend.name.substring(0, length);
              break;
            }
          }
        }
      }
    }

    return name;
  }

  public int GetScoresPosition(int index)
  {
    int position = -1;

    // Returns -1 for a null list or an index outside 0..size-1.
    if ( scores != null && scores.size() > index && index >= 0 ) {
      position = scores.get(index).level;
    }

    return position;
  }

  public int GetScoresValue(int index)
  {
    int score = -1;

    if ( scores != null && scores.size() > index && index >= 0 ) {
      score = scores.get(index).sortOrder;
    }

    return score;
  }

  /**
   * Returns true only if publish permissions are cached or on the current token. Otherwise, when
   * asked to request them, it sets publishPending, starts a publish login and returns false. The
   * result then arrives through the login callback's onSuccess.
   */
  public boolean HavePermissions(boolean requestPermissionsIfNone)
  {
    boolean hasPermissions = false;

    if ( hasPublishPermissions == true ) {
      hasPermissions = true;
    }
    else {
      AccessToken token = AccessToken.getCurrentAccessToken();

      if ( token != null ) {
        // A successful check is cached, so later calls skip the token lookup.
        if ( token.getPermissions().containsAll(publishPermissions) == true ) {
          hasPermissions = true;
          hasPublishPermissions = true;
        }
        else if ( requestPermissionsIfNone == true && hasPublishPermissions == false ) {
          publishPending = true;
          // The Thread is never started; runOnUiThread calls its run(), which runs the inner
          // Runnable on the UI thread.
          activity.runOnUiThread(
            new Thread(
              new Runnable() {
                @Override
                public void run() {
                  LoginManager.getInstance().logInWithPublishPermissions(activity, publishPermissions);
                }
              }
            )
          );
        }
      }
    }

    return hasPermissions;
  }

  /**
   * Checks for the Facebook app's package. A missing package throws NameNotFoundException and
   * leaves the result false; an installed but disabled app also returns false.
   */
  public boolean IsFacebookAppInstalled()
  {
    boolean installed = false;

    PackageManager packageManager = activity.getPackageManager();
    try {
      ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
      if ( applicationInfo.enabled == true ) {
        installed = true;
      }
      else {
        DebugLog.debug("Facebook", "Facebook app not enabled");
      }
    }
    catch ( PackageManager.NameNotFoundException e ) {
      // do nothing
    }

    return installed;
  }

  public boolean LoggedIn()
  {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    // A token that exists but has expired counts as logged out.
    return (accessToken != null) && (accessToken.isExpired() == false);
  }

  public boolean LoggedOrLoggingIn()
  {
    return loggingIn || LoggedIn();
  }

  /**
   * With a valid token it skips the SDK dialog and handles the result on the UI thread, exactly as
   * the login callback's onSuccess does. Without one it calls startLogin.
   */
  public void Login() {
    if ( loggingIn == true ) {
      // already logging in, return
      return;
    }

    if ( LoggedIn() == true ) {
      activity.runOnUiThread(
        new Thread(
          new Runnable() {
            @Override
            public void run() {
              loggingIn = false;
              // A pending publish request means this call finishes a permission grant.
              // hasPublishPermissions is set first, so HavePermissions(false) returns true
              // immediately.
              if ( publishPending == true ) {
                publishPending = false;
                hasPublishPermissions = true;
                if ( HavePermissions(false) == true ) {
                  if ( pendingUpdateIndex >= 0 ) {
                    UpdateScore(pendingUpdateIndex);
                  }
                  else {
                    ReadFriendScores();
                  }
                }
              }
              else {
                // Both values are cleared before the two requests go out, so checkSignInComplete
                // cannot finish on data from an earlier session.
                ourPictureUrl = null;
                friends = null;
                FacebookMeCallback meCallback = new FacebookMeCallback(FTTFacebookManager.this);

                GraphRequest request = GraphRequest.newMeRequest(
                  AccessToken.getCurrentAccessToken(),
                  meCallback);
                Bundle parameters = new Bundle();
                // Asks only for a 100x100 picture of the current user.
                parameters.putString("fields", "picture.width(100).height(100)");
                request.setParameters(parameters);
                request.setVersion(apiVersion);
                GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
                task.execute();

                FacebookFriendsCallback friendsCallback = new FacebookFriendsCallback(FTTFacebookManager.this);

                final String fields = "id,name,first_name,last_name,picture.width(100).height(100)";
                // Requests at most 100 friends in one page.
                final String limit = "100";

                request = GraphRequest.newMyFriendsRequest(
                  AccessToken.getCurrentAccessToken(),
                  friendsCallback);
                parameters = new Bundle();
                parameters.putString("fields", fields);
                parameters.putString("limit", limit);
                request.setParameters(parameters);
                request.setVersion(apiVersion);
                task = new GraphRequestAsyncTask(request);
                task.execute();
              }
            }
          }
        )
      );
    }
    else {
      startLogin();
    }
  }

  /**
   * Clears the session-derived state whether or not a token was present, so a failed sign-in
   * starts the next attempt empty.
   */
  public void Logout() {
    if ( LoggedIn() == true ) {
      LoginManager.getInstance().logOut();
    }

    publishPending = false;
    hasPublishPermissions = false;

    if ( friends != null ) {
      friends.clear();
      friends = null;
    }

    if ( scores != null ) {
      scores.clear();
      scores = null;
    }

    // Null rather than "", matching the pending state that checkSignInComplete waits on.
    ourPictureUrl = null;
  }


  /**
   * Does nothing when not logged in or when the share dialog cannot show photo content. The image
   * file is decoded into a bitmap and shared as a single photo.
   */
  public void Post(String message, String imageFilename, String titleText) {
    if ( LoggedIn() == true ) {
      activity.runOnUiThread(
        new Thread(
          new Runnable() {
            @Override
            public void run() {
              boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
              if ( canShow == true ) {
                ShareDialog dialog = new ShareDialog(activity);

                // Success reports back to native code; a cancel is silent; an error only shows a
                // toast.
                FacebookCallback callback = new FacebookCallback() {
                  @Override
                  public void onSuccess(Object result)
                  {
                    Sharer.Result r = (Sharer.Result)result;
                    if ( testHook == true ) {
                      FTTDeviceManager.showToast("Story published: " + r.getPostId(), 0);
                    }

                    FTTJNI.facebookPostSucceeded();
                  }

                  @Override
                  public void onCancel()
                  {
                    return;
                  }

                  @Override
                  public void onError(FacebookException e)
                  {
                    FTTDeviceManager.showToast("Failed to share to Facebook, error: " + e.toString(), 1);

                    return;
                  }
                };

                // Registering on callbackManager lets onActivityResult deliver the dialog's result
                // to this callback.
                dialog.registerCallback(callbackManager, callback);

                Bitmap bitmap = BitmapFactory.decodeFile(imageFilename);

                SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

                dialog.show(content);
              }
            }
          }
        )
      );
    }
  }

  public void SetAPIVersion(String apiVer)
  {
    // Affects only requests built after this call.
    apiVersion = apiVer;
  }

  public void SetIsTesthook(boolean isTesthook)
  {
    testHook = isTesthook;
  }

  /**
   * Must be called before any method that uses activity or callbackManager.
   */
  public void initialize(Activity act, int selectedDataCenter)
  {
    FacebookSdk.sdkInitialize(act.getApplicationContext());

    activity = act;

    callbackManager = CallbackManager.Factory.create();

    // The returned hash is discarded; only the subclass's side effects remain.
    GetKeyHash();
  }

  public abstract String GetKeyHash();

  /**
   * Empty defaults; the post-grant path in the login callbacks calls UpdateScore or
   * ReadFriendScores.
   */
  public void ReadFriendScore(int index) {}

  public void ReadFriendScores() {}

  public void ReadScore() {}

  public void UpdateScore(int score) {}

  public void DeleteScore() {}

  final void startLogin()
  {
    // Set before the dialog opens, so a repeated Login call returns early until a callback clears
    // it.
    loggingIn = true;

    LoginManager loginManager = LoginManager.getInstance();
    FacebookCallback<LoginResult> loginManagerCallback = new FacebookCallback<LoginResult>() {
      @Override
      public void onCancel()
      {
        // Cancel clears both login flags and drops any partial token before reporting code -3.
        loggingIn = false;
        publishPending = false;
        if ( AccessToken.getCurrentAccessToken() != null ) {
          LoginManager.getInstance().logOut();
        }
  
        FTTJNI.failedToConnectToFacebook("Cancelled", -3);
      }
  
      @Override
      public void onError(FacebookException  e)
      {
        // Error clears the login flags, then reports code -2 when connectivity is positive and -4
        // when it is not.
        loggingIn = false;
        publishPending = false;
        if ( LoggedIn() == true ) {
          LoginManager.getInstance().logOut();
        }
        else if ( testHook == true ) {
          FTTDeviceManager.showToast("Failed to log into Facebook: " + e.toString(), 1);
        }

        if ( FTTDeviceManager.GetInternetConnectivity() > 0 ) {
          FTTJNI.failedToConnectToFacebook(e.toString(), -2);
        }
        else {
          FTTJNI.failedToConnectToFacebook(e.toString(), -4);
        }
      }
  
      @Override
      public void onSuccess(LoginResult result)
      {
        // Handles success the same way as the logged-in branch of Login: either a publish grant or
        // a fresh profile and friends fetch.
        loggingIn = false;
  
        if ( publishPending == true ) {
          publishPending = false;
          hasPublishPermissions = true;
          if ( HavePermissions(false) == true ) {
            if ( pendingUpdateIndex >= 0 ) {
              UpdateScore(pendingUpdateIndex);
            }
            else {
              ReadFriendScores();
            }
          }
        }
        else {
          ourPictureUrl = null;
          friends = null;
          FacebookMeCallback meCallback = new FacebookMeCallback(FTTFacebookManager.this);
  
          GraphRequest request = GraphRequest.newMeRequest(
            AccessToken.getCurrentAccessToken(),
            meCallback);
          Bundle parameters = new Bundle();
          parameters.putString("fields", "picture.width(100).height(100)");
          request.setParameters(parameters);
          request.setVersion(apiVersion);
          GraphRequestAsyncTask task = new GraphRequestAsyncTask(request);
          task.execute();
  
          FacebookFriendsCallback friendsCallback = new FacebookFriendsCallback(FTTFacebookManager.this);
  
          final String fields = "id,name,first_name,last_name,picture.width(100).height(100)";
          final String limit = "100";
  
          request = GraphRequest.newMyFriendsRequest(
            AccessToken.getCurrentAccessToken(),
            friendsCallback);
          parameters = new Bundle();
          parameters.putString("fields", fields);
          parameters.putString("limit", limit);
          request.setParameters(parameters);
          request.setVersion(apiVersion);
          task = new GraphRequestAsyncTask(request);
          task.execute();
        }
      }
    };
  
    // Registered on each call; callbackManager routes the activity result here.
    loginManager.registerCallback(callbackManager, loginManagerCallback);

    activity.runOnUiThread(
      new Thread(
        new Runnable() {
          @Override
          public void run() {
            // Only read permissions are asked for here; publish permissions are requested
            // separately in HavePermissions.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
          }
        }
      )
    );
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Activity results that arrive while neither logged in nor logging in are not passed to the
    // SDK.
    if ( LoggedOrLoggingIn() == true ) {
      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }
  
  public void logEvent(FacebookPredefinedEvent eventType, String successString, double valueToSum, String contentType, String contentID)
  {
    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
    Bundle params;

    // the event type's ordinal indexes eventNames
    switch (eventType.ordinal()) {
      case 0: // fb_mobile_tutorial_completion
        params = new Bundle();

        if ( contentID != null ) {
          params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentID);
        }

        params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        logger.logEvent(eventNames[eventType.ordinal()], params);
        break;

      case 1: // fb_mobile_level_achieved
        params = new Bundle();
        // The numeric level is sent as text, so 5 becomes "5.0".
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, new Double(valueToSum).toString());
        logger.logEvent(eventNames[eventType.ordinal()], params);
        break;

      case 2: // fb_mobile_spent_credits
        params = new Bundle();

        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentID);

        // Only this event passes valueToSum as the amount to sum.
        logger.logEvent(eventNames[eventType.ordinal()], valueToSum, params);
        break;

      case 3: // fb_mobile_achievement_unlocked
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, successString);
        logger.logEvent(eventNames[eventType.ordinal()], params);
        break;

      case 7: // fb_mobile_complete_registration
        params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, successString);
        logger.logEvent(eventNames[eventType.ordinal()], params);
        break;

      default:
        break;
    }
  }
}
