/*
 * Logs the response to a registration-id request; no activity state changes, whatever the outcome.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

class YoutubePlayerActivity$35 implements RequestManager.OnRequestFinishCallback {
    private static final String TAG = "YoutubePlayerActivity";

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$35(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        // String concatenation prints a null result as "null", so this log is written for every
        // response, failed or not.
        AppLibrary.log_i(TAG, "RegId response: " + success + " : " + result);
        // result is dereferenced only when the request succeeded.
        if (success) {
            AppLibrary.log_i(TAG, "RegId success Response: " + result.toString());
        }
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
