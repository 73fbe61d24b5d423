package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

/**
 * Callback for the RegId request. It only logs the response and changes no state.
 */
class YoutubePlayerActivity$35 implements RequestManager.OnRequestFinishCallback {
    private static final String TAG = "YoutubePlayerActivity";

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$35(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onBindParams(boolean z, Object obj) {
        AppLibrary.log_i(TAG, "RegId response: " + z + " : " + obj);
        // obj is dereferenced only when the request succeeded.
        if (z) {
            AppLibrary.log_i(TAG, "RegId success Response: " + obj.toString());
        }
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
