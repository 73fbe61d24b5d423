/*
 * Handles the reply that carries a video's stream address. It stores the 360p stream URL in
 * activity.videoUrl and reads isLive. It then starts or restarts playback through the
 * PlayerActivity singleton, or passes the URL to fetchPlaylistData. On a failed request, or a
 * reply whose error field is not false, it calls the activity's getVideoStreamUrl again to ask
 * anew.
 */
package com.privono.android.activities;

import com.privono.android.ExoPlayer.PlayerActivity;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class YoutubePlayerActivity$27 implements RequestManager.OnRequestFinishCallback {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$27(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        try {
            JSONObject jsonObject = (JSONObject) result;
            if (success) {
                if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Get Video Stream Url success- ").append(jsonObject.getString("value")).toString());
                    // Only the 360p entry under value.streams is used. A reply without it throws,
                    // lands in the catch and is not retried.
                    activity.videoUrl = jsonObject.getJSONObject("value").getJSONObject("streams").getString("360p");
                    boolean isLive = jsonObject.getJSONObject("value").getBoolean("isLive");
                    AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Video Stream Url is - ").append(activity.videoUrl).toString());
                    // Example: isLive true with isStopped true goes to fetchPlaylistData. isLive
                    // false plays whatever isStopped is, and isLive true with isStopped false also
                    // plays.
                    if (!isLive || !activity.isStopped) {
                        // transition_to_complete chooses between a first player setup bound to
                        // streaming_layout and reinitialising the existing player with the new
                        // URL.
                        if (!PlayerActivity.getInstance().transition_to_complete) {
                            PlayerActivity.getInstance().initializePlayer(activity.mContext, activity.findViewById(injector.instaology.small.R.id.streaming_layout), activity.videoUrl, isLive, activity.isStopped);
                            return;
                        }
                        PlayerActivity.getInstance().reInitializePlayer(activity.videoUrl, isLive, activity.isStopped);
                        return;
                    } else {
                        activity.fetchPlaylistData(activity.videoUrl);
                        return;
                    }
                }
                AppLibrary.log_d("YoutubePlayerActivity", new StringBuilder().append("Get Video Stream Url error- ").append(jsonObject.getString("value")).toString());
                // The request is sent again, and each further error reply leads back here.
                activity.getVideoStreamUrl();
            } else {
                AppLibrary.log_d("YoutubePlayerActivity", "Get Video Stream Url failure");
                activity.getVideoStreamUrl();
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
