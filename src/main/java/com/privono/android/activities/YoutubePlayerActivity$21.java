/*
 * Handles the reply to an unfollow request by logging the server's outcome. No view or state
 * changes either way, so the UI set on click stays as it is.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$21 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$21(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        // result is cast before success is checked. On a failed request it is not read any
        // further.
        JSONObject jsonObject = (JSONObject) result;
        if (success) {
            try {
                if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("UNFollowed User Success, Response:- ").append(jsonObject.getString("value")).toString());
                }else{
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("UNFollowed User Error, Response:- ").append(jsonObject.getString("value")).toString());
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
