package com.facebook;

/** Stand-in for a Graph API response: the answer, or its error. */
public class GraphResponse {
    private final Object json;
    private final FacebookRequestError error;

    GraphResponse(Object json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    Object getJson() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
