package com.privono.android.apihandling;

import android.os.AsyncTask;

import com.privono.android.util.AppLibrary;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * POST request of RequestManager.makePostRequest: url parameters on the URL, postObjects as a form
 * body (pairs with a null value are left out). Results reach the callback as in GetRequestTask.
 */
class PostRequestTask extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "PostRequestTask";

    private final int requestMethod;
    private final int responseMethod;
    private final List<NameValuePair> urlParams;
    private final List<NameValuePair> postObjects;
    private final RequestManager.OnRequestFinishCallback callback;
    private boolean success;

    PostRequestTask(int requestMethod, int responseMethod, List<NameValuePair> urlParams,
                    List<NameValuePair> postObjects, RequestManager.OnRequestFinishCallback callback) {
        this.requestMethod = requestMethod;
        this.responseMethod = responseMethod;
        this.urlParams = urlParams;
        this.postObjects = postObjects;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (NameValuePair pair : postObjects) {
                if (pair.getValue() != null) {
                    form.add(pair.getName(), pair.getValue());
                }
            }
            Request request = GetRequestTask.identify(new Request.Builder())
                    .url(RequestManager.getUrlFromType(requestMethod) + GetRequestTask.encode(urlParams))
                    .post(form.build()).build();
            Object result = GetRequestTask.parse(request, responseMethod);
            success = true;
            return result;
        } catch (Exception e) {
            AppLibrary.log_e(TAG, "request " + requestMethod + " failed: " + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null && !callback.isDestroyed()) {
            callback.onBindParams(success, result);
        }
    }
}
