package com.privono.android.apihandling;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * POST request of RequestManager.makePostRequest: url parameters on the URL, postObjects as a form
 * body (pairs with a null value are left out). Results reach the callback as in GetRequestTask.
 */
class PostRequestTask extends GetRequestTask {
    private final List<NameValuePair> postObjects;

    PostRequestTask(int requestMethod, int responseMethod, List<NameValuePair> urlParams,
                    List<NameValuePair> postObjects, RequestManager.OnRequestFinishCallback callback) {
        super(requestMethod, responseMethod, urlParams, callback, null);
        this.postObjects = postObjects;
    }

    @Override
    Request.Builder body(Request.Builder builder) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (NameValuePair pair : postObjects) {
            if (pair.getValue() != null) {
                form.add(pair.getName(), pair.getValue());
            }
        }
        return builder.post(form.build());
    }
}
