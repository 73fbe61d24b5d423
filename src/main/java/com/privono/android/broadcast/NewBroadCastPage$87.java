/*
 * Callback for the follow request. It logs the server's "value" as success or error, depending on
 * whether "error" equals "false", ignoring case.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$87 implements RequestManager.OnRequestFinishCallback {
    final NewBroadCastPage page;

    NewBroadCastPage$87(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean result, Object resultObject) {
        // A failed request (result false) is ignored without any log.
        if (result) {
            JSONObject response = (JSONObject) resultObject;
            try {
                // Both branches read "value" with getString, so a response missing it throws and
                // only the stack trace is printed.
                if (response.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("NewBroadCastPage", "Followed User Success, Response:- " + response.getString("value"));
                } else {
                    AppLibrary.log_d("NewBroadCastPage", "Followed User Error, Response:- " + response.getString("value"));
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
