/*
 * Handles the response to the video-id request. On success with an "error" of "false", it stores
 * videoId, sets isStopped from the status, and then chains to getVideoStreamUrl. With an "error"
 * of "true", it shows a deleted or generic toast and leaves the screen. A failed request does
 * nothing, and any exception, such as a missing key or a result that is not a JSONObject, is
 * logged and swallowed.
 */
package com.privono.android.activities;

import android.widget.Toast;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONObject;

class YoutubePlayerActivity$29 implements RequestManager.OnRequestFinishCallback {
    private static final String TAG = "YoutubePlayerActivity";

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$29(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        JSONObject response;
        try {
            if (success) {
                AppLibrary.log_i(TAG, "getStreamVideoIdCallBack response: " + success + " : " + result);
                response = (JSONObject) result;
                if (response.getString("error").equalsIgnoreCase("false")) {
                    activity.VIDEO_ID = response.getJSONObject("value").getString("videoId");
                    AppLibrary.log_i(TAG, "VIDEO ID is: " + activity.VIDEO_ID);
                    // Only status 2 means stopped; any other value, for example 1, sets isStopped
                    // to false.
                    if (response.getJSONObject("value").getInt("status") == 2) {
                        activity.isStopped = true;
                    } else {
                        activity.isStopped = false;
                    }
                    // The stream-url request starts only after VIDEO_ID and isStopped are set.
                    activity.getVideoStreamUrl();
                } else if (response.getString("error").equalsIgnoreCase("true")) {
                    if (response.getJSONObject("value").optBoolean("isDeleted", false)) {
                        Toast.makeText(activity, "Sorry, this video has been deleted!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Sorry, something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
                    }
                    // The popup flag is cleared first, so onBackPressed runs with the popup marked
                    // hidden.
                    activity.isProfilePopupVisible = false;
                    activity.onBackPressed();
                }
            }
        } catch (Exception e) {
            AppLibrary.log_i(TAG, "Exception in getVideoStreamId");
        }
    }

    @Override
    public boolean isDestroyed() { return activity.isDestroyed; }
}
