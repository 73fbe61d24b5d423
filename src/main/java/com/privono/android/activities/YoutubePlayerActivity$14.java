/*
 * Handles the reply to a notification toggle request by logging the outcome only. It changes no
 * state, so the bell icon and settings set on click stay as they are even when the server reports
 * an error.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$14 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$14(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        try {
            if (success) {
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                    // optString reads value, so a missing value field does not throw. Only a
                    // missing error field reaches the catch.
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Toggle notification success -").append(jsonObject.optString("value")).toString());
                }else{
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Toggle notification error -").append(jsonObject.optString("value")).toString());
                }
            }else{
                AppLibrary.log_d("YoutubePlayerActivity", "Request failed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
