/*
 * Logs the response to a request whose outcome is logged as an enable-live-streaming status and,
 * on success, as a chat response; no activity state changes.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

class YoutubePlayerActivity$31 implements RequestManager.OnRequestFinishCallback {
    private static final String TAG = "YoutubePlayerActivity";

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$31(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        // String concatenation prints a null result as "null", so this first log is made whatever
        // the outcome.
        AppLibrary.log_i(TAG, "enable live streaming status response: " + success + " : " + result);
        // result is dereferenced only on success.
        if (success) {
            AppLibrary.log_i(TAG, "Chat Response: " + result.toString());
        }
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
