package com.privono.android.apihandling;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.privono.android.util.AppLibrary;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.apache.http.NameValuePair;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

/**
 * GET request of RequestManager.makeGetRequest. The callback gets (true, parsed result) on the UI
 * thread, or (false, null) when the call, the HTTP status or the parse fails; nothing once it
 * reports isDestroyed(). FETCH_FILE downloads the URL given as the first url parameter into the
 * cache dir and hands back the File.
 */
class GetRequestTask extends AsyncTask<Void, Void, Object> {
    private static final String TAG = "GetRequestTask";

    private final int requestMethod;
    private final int responseMethod;
    private final List<NameValuePair> urlParams;
    private final RequestManager.OnRequestFinishCallback callback;
    private final Context context;
    private boolean success;

    GetRequestTask(int requestMethod, int responseMethod, List<NameValuePair> urlParams,
                   RequestManager.OnRequestFinishCallback callback, Context context) {
        this.requestMethod = requestMethod;
        this.responseMethod = responseMethod;
        this.urlParams = urlParams;
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            Object result;
            if (requestMethod == RequestManager.FETCH_FILE) {
                result = fetchFile(urlParams.get(0).getValue());
            } else {
                Request request = body(identify(new Request.Builder())
                        .url(RequestManager.getUrlFromType(requestMethod) + encode(urlParams))).build();
                result = parse(request, responseMethod);
            }
            success = true;
            return result;
        } catch (Exception e) {
            AppLibrary.log_e(getClass().getSimpleName(), "request " + requestMethod + " failed: " + e);
            return null;
        }
    }

    /** The request's method and body: GET. */
    Request.Builder body(Request.Builder builder) {
        return builder.get();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (callback != null && !callback.isDestroyed()) {
            callback.onBindParams(success, result);
        }
    }

    private File fetchFile(String url) throws IOException {
        Response response = RequestManager.client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            String name = Uri.parse(url).getLastPathSegment();
            File file = new File(context.getCacheDir(), name != null ? name : "download");
            BufferedSink sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(response.body().source());
            sink.close();
            return file;
        } finally {
            response.body().close();
        }
    }

    /**
     * Runs the request and turns a 2xx JSON body into the result for responseMethod.
     */
    static Object parse(Request request, int responseMethod) throws IOException, JSONException {
        Response response = RequestManager.client.newCall(request).execute();
        try {
            AppLibrary.log_d(TAG, request.urlString() + " -> " + response.code());
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return RequestManager.NewParseResponse(RequestManager.convertJSONObject(response.body().byteStream()), responseMethod);
        } finally {
            response.body().close();
        }
    }

    /**
     * The signed-in user goes with every API request: X-User-Id (prefs user_login_id) and
     * X-App-Version.
     */
    static Request.Builder identify(Request.Builder builder) {
        String userId = RequestManager.prefs != null ? RequestManager.prefs.getString("user_login_id", null) : null;
        if (userId != null) {
            builder.header("X-User-Id", userId);
        }
        return builder.header("X-App-Version", RequestManager.APP_VERSION_CODE);
    }

    /**
     * "a=1&b=2", URL-encoded; pairs with a null value are left out.
     */
    static String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (NameValuePair pair : params) {
            if (pair.getValue() != null) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(pair.getName(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return query.toString();
    }
}
