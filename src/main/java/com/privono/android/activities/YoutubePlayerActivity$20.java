/*
 * Handles the reply to a follow request by logging only whether the server reported success, which
 * is when the error field reads false. It changes no view or state.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$20 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$20(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        JSONObject jsonObject;
        // A failed request is ignored without a log. result is cast only after success is
        // confirmed.
        if (success) {
            jsonObject = (JSONObject) result;
            try {
                if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Followed User Success, Response:- ").append(jsonObject.getString("value")).toString());
                }else{
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Followed User Error, Response:- ").append(jsonObject.getString("value")).toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
