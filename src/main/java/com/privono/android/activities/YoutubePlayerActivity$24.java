/*
 * Handles the reply to an unfollow request tied to followImageView. The button is freed first,
 * then the server's verdict is logged without touching any other view or state.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$24 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$24(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        JSONObject jsonObject = (JSONObject) result;
        // Re-enabled before parsing, so a malformed reply or a failed request still frees the button.
        activity.followImageView.setClickable(true);
        if (success) {
            try {
                // The comparison ignores case, so "False" or "FALSE" also count as success.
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
