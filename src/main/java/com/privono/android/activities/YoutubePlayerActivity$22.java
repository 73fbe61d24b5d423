/*
 * Handles the reply to a follow request tied to followImageView. It makes that button clickable
 * again, then logs whether the server reported success.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$22 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$22(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        JSONObject jsonObject;
        // The button becomes clickable again whether or not the request succeeded.
        activity.followImageView.setClickable(true);
        // Only a successful request is parsed. An error field equal to false, ignoring case,
        // counts as success, and any other value is logged as an error.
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
