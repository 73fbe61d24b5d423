/*
 * Handles the reply to an edit event request. On success with an error field of "false" it only
 * logs the response, and it changes nothing on the page in any case.
 */
package com.privono.android.broadcast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class NewBroadCastPage$40 implements RequestManager.OnRequestFinishCallback {
    NewBroadCastPage$40(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onBindParams(boolean success, Object response) {
        if(success) {
            // The cast assumes a successful response is a JSONObject.
            JSONObject json = (JSONObject)response;

            try {
                if(json.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_i("NewBroadCastPage", "Edit Event : " + response.toString());
                }
            } catch (JSONException e) {
                // A missing error field only prints the stack trace.
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean isDestroyed() {
        return this.page.isDestroyed;
    }

    final NewBroadCastPage page;
}
