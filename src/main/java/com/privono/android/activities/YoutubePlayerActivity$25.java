/*
 * Handles the reply to a like request. It re-enables the static likeButton shared through the
 * YoutubePlayerActivity class, then logs the raw reply and whether its error field reads false.
 */
package com.privono.android.activities;

import android.util.Log;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$25 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$25(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        // The like button becomes clickable again whether or not the request succeeded.
        YoutubePlayerActivity.likeButton.setClickable(true);
        if (success) {
            // The raw result is written with Log.d before any parsing, so it is recorded even when
            // fields turn out to be missing.
            Log.d("YoutubePlayerActivity", new StringBuilder().append("like user request, response : ").append(result).toString());
            JSONObject jsonObject = (JSONObject) result;
            try {
                if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                    // Success and error differ only in the log text. No like count or icon is
                    // changed here.
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Like Video Response success ").append(jsonObject.getString("value")).toString());
                }else{
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Like Video Response error ").append(jsonObject.getString("value")).toString());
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
