package com.lannotro.ftt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.lannotro.pool.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private MainActivity activity;
    private FTTFacebookManager facebook;

    @Before
    public void startGame() throws Exception {
        activity = GameHarness.start().get();
        facebook = (FTTFacebookManager) FTTMainActivity.GetFacebookManager();
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", "https://graph.example/me.png"));
        // The profile and one-friend list that login loads. The picture URLs and id 11 are what
        // the getters later return.
        GraphRequest.store("me", new JSONObject().put("id", "10").put("name", "Ann Lee").put("first_name", "Ann")
                .put("last_name", "Lee").put("picture", picture));
        GraphRequest.store("me/friends", new JSONArray().put(new JSONObject().put("id", "11").put("name", "Bo Chen")
                .put("first_name", "Bo").put("last_name", "Chen")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.example/11.png")))));
    }

    /** The Facebook screen the game opened closes with a result. */
    private void facebookScreenCloses(int resultCode) {
        // Takes the oldest screen started for a result and delivers the given code to the
        // activity, as if that screen had finished.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(screen.intent, resultCode, null);
    }

    private void logIn() throws Exception {
        facebook.Login();
        facebookScreenCloses(Activity.RESULT_OK);
        // Login completes off the test thread, and the areConnectedToFacebook engine call marks
        // its end.
        GameHarness.await(() -> !GameHarness.calls("areConnectedToFacebook").isEmpty());
    }

    @Test
    public void theKeyHashIsTheDigestOfThePackageSignature() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.lannotro.pool");
        // The signature is replaced on the package info the manager reads, so the key hash comes
        // from known bytes.
        info.signatures = new Signature[] {new Signature("308201a2")};

        // The expected hash is the SHA-1 digest of the signature bytes in Base64 with DEFAULT
        // flags, which ends in a line break.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(new Signature("308201a2").toByteArray()),
                Base64.DEFAULT);
        assertEquals(expected, facebook.GetKeyHash());
    }

    @Test
    public void loginLoadsThePictureAndFriendsThenTellsTheEngine() throws Exception {
        // Before login, lookups by friend id return null.
        assertNull("no profile yet", facebook.GetFriendPictureURLFromID("11"));
        logIn();

        // Connection is reported once with the current token, followed by getFriendsComplete with
        // the friend count of 1.
        assertEquals(Collections.singletonList("areConnectedToFacebook(" + facebook.GetAccessToken() + ")"),
                GameHarness.calls("areConnectedToFacebook"));
        assertEquals(Collections.singletonList("getFriendsComplete(1)"), GameHarness.calls("getFriendsComplete"));
        assertTrue(facebook.LoggedIn());
        assertEquals("https://graph.example/me.png", facebook.GetOurPictureURL());
        assertEquals(1, facebook.GetNumberOfFriends());
        assertEquals("Bo Chen", facebook.GetFriendName(0));
        assertEquals("Chen", facebook.GetFriendLastName(0));
        assertEquals("https://graph.example/11.png", facebook.GetFriendPictureURLFromID("11"));
        assertEquals(0, facebook.GetFriendPosition("11"));
        assertEquals("Ann Lee", facebook.GetFacebookName());

        // Logout clears the login state, the friend list and the picture URL.
        facebook.Logout();
        assertFalse(facebook.LoggedIn());
        assertEquals(0, facebook.GetNumberOfFriends());
        assertNull(facebook.GetOurPictureURL());
    }

    @Test
    public void aCancelledOrFailedLoginIsReported() {
        facebook.Login();
        facebookScreenCloses(Activity.RESULT_CANCELED);
        // Cancelling is reported with code -3 and a RESULT_FIRST_USER result with -2. Neither
        // leaves a token or a login in progress.
        assertEquals(Collections.singletonList("failedToConnectToFacebook(Cancelled, -3)"), GameHarness.calls("failedToConnectToFacebook"));

        facebook.Login();
        facebookScreenCloses(Activity.RESULT_FIRST_USER);
        assertTrue(GameHarness.calls("failedToConnectToFacebook").get(1).endsWith(", -2)"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(facebook.LoggedOrLoggingIn());
    }

    @Test
    public void publishPermissionIsAskedForThenAPhotoIsPosted() throws Exception {
        logIn();
        // Without publish permission, HavePermissions(true) returns false and opens a login screen
        // that asks for it. Once that screen closes with OK, the permission is held.
        assertFalse(facebook.HavePermissions(true));
        ShadowActivity.IntentForResult screen = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(LoginManager.LOGIN_ACTION, screen.intent.getAction());
        facebookScreenCloses(Activity.RESULT_OK);
        assertTrue(facebook.HavePermissions(false));

        // Posting opens the share dialog. Its OK result reports success to the engine and stores
        // one photo under me/photos.
        facebook.Post("Nice shot", activity.getFilesDir() + "/shot.png", "Pool");
        screen = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(ShareDialog.SHARE_ACTION, screen.intent.getAction());
        facebookScreenCloses(Activity.RESULT_OK);

        assertEquals(Collections.singletonList("facebookPostSucceeded()"), GameHarness.calls("facebookPostSucceeded"));
        assertEquals(1, ((JSONArray) GraphRequest.stored("me/photos")).length());
    }
}
