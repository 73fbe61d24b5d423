/*
 * Handles the chat-history response. On success it stores the result in the static
 * YoutubePlayerActivity.chats list and hands the view updates to the UI thread; a failure is only
 * logged.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import java.util.ArrayList;

class YoutubePlayerActivity$36 implements RequestManager.OnRequestFinishCallback {
    private static final String TAG = "YoutubePlayerActivity";

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$36(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        AppLibrary.log_i(TAG, "sendRequestForChatCallBack response: " + success + " : " + result);
        if (success) {
            AppLibrary.log_i(TAG, "sendRequestForChatCallBack success Response: " + result.toString());
            // The result must be an ArrayList, or the cast throws ClassCastException.
            YoutubePlayerActivity.chats = (ArrayList) result;
            // runOnUiThread runs the update at once when already on the UI thread and posts it
            // otherwise, since the view changes must run there.
            activity.runOnUiThread(new YoutubePlayerActivity$36$1(this));
        }
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
