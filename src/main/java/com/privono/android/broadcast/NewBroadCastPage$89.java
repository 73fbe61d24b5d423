/*
 * Callback for the unfollow request. Like NewBroadCastPage$87, it logs "value" as success or error
 * by checking "error" against "false", ignoring case.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$89 implements RequestManager.OnRequestFinishCallback {
    final NewBroadCastPage page;

    NewBroadCastPage$89(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean result, Object resultObject) {
        JSONObject response = (JSONObject) resultObject;
        // The response is cast before this check; with result false nothing is read or logged.
        if (result) {
            try {
                if (response.getString("error").equalsIgnoreCase("false")) {
                    // getString on "error" or "value" throws for a missing key, and then only the
                    // stack trace is printed.
                    AppLibrary.log_d("NewBroadCastPage", "UNFollowed User Success, Response:- " + response.getString("value"));
                } else {
                    AppLibrary.log_d("NewBroadCastPage", "UNFollowed User Error, Response:- " + response.getString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }
}
