package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Graph API request. The Graph is an in-memory store, empty until a test fills it
 * with store(path, json): "me" holds the user, "me/friends" the friends. A request without a
 * valid token is refused as the Graph API refuses it.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final Map<String, Object> graph = new HashMap<String, Object>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();
    private String version;

    private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    /** Part of the stand-in: sets what the Graph holds at a path. */
    public static synchronized void store(String path, Object json) {
        graph.put(path, json);
    }

    public static synchronized Object stored(String path) {
        return graph.get(path);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The answer here comes from the in-memory graph and ignores the parameters and version, so a
     * "fields" parameter does not narrow it as it does on the Graph API.
     */
    GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        Object json = stored(graphPath);
        if (json == null && arrayCallback != null) {
            json = new JSONArray();
        }
        return new GraphResponse(json, null);
    }

    void deliver(GraphResponse response) {
        if (objectCallback != null) {
            objectCallback.onCompleted((JSONObject) response.getJson(), response);
        } else if (arrayCallback != null) {
            arrayCallback.onCompleted((JSONArray) response.getJson(), response);
        }
    }
}
