package com.facebook;

import android.os.AsyncTask;

/** Stand-in for the Facebook SDK's task that runs a Graph request off the main thread. */
public class GraphRequestAsyncTask extends AsyncTask<Void, Void, GraphResponse> {
    private final GraphRequest request;

    public GraphRequestAsyncTask(GraphRequest request) {
        this.request = request;
    }

    @Override
    protected GraphResponse doInBackground(Void... params) {
        return request.execute();
    }

    @Override
    protected void onPostExecute(GraphResponse response) {
        request.deliver(response);
    }
}
