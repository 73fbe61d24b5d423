/*
 * Callback for the unfollow-user POST that follows the same flow as the follow callback: it logs
 * the value field as success or error, depending on whether error equals "false" ignoring case,
 * and alters nothing else.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class FollowStreamersActivity$5 implements RequestManager.OnRequestFinishCallback {
    final FollowStreamersActivity activity;

    FollowStreamersActivity$5(FollowStreamersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean isSuccess, Object result) {
        JSONObject response = (JSONObject) result;
        // A failed request skips all logging, and JSON errors from missing keys are printed and
        // swallowed.
        if (isSuccess) {
            try {
                if (response.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("FollowStreamerActivity", "UNFollowed User Success, Response:- " + response.getString("value"));
                } else {
                    AppLibrary.log_d("FollowStreamerActivity", "UNFollowed User Error, Response:- " + response.getString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isDestroyed() {
        return this.activity.isDestroyed;
    }
}
