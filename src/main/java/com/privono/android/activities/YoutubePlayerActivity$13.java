/*
 * Handles the reply to the streamer-details request. When the error field reads false, it passes
 * the value object to the activity's initializeViewObjects to fill the views. On every other
 * outcome except a JSON parsing failure, it sets YoutubeChatBaseAdapter.enableRowClickListener
 * back to true so chat rows accept clicks again.
 */
package com.privono.android.activities;

import com.privono.android.adapters.YoutubeChatBaseAdapter;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$13 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$13(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        JSONObject jsonObject = (JSONObject) result;
        try {
            if (success) {
                if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("YoutubePlayerActivity", "Get Streamer Details Success, Response:- " + jsonObject.getString("value"));
                    activity.initializeViewObjects(jsonObject.getJSONObject("value"));
                    // The flag is set only after initializeViewObjects, so rows stay unclickable
                    // until the views have their data. The return then skips the error log below.
                    YoutubeChatBaseAdapter.enableRowClickListener = true;
                    return;
                }
                AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Get Streamer Details Error, Response:- ").append(jsonObject.getString("value")).toString());
                YoutubeChatBaseAdapter.enableRowClickListener = true;
            }else{
                YoutubeChatBaseAdapter.enableRowClickListener = true;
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
