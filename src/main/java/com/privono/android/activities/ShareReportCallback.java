/*
 * Receives the server's reply to the share report sent by UserStreamsAdapter.reportStreamState,
 * and only logs it. The reply's error field picks the success or error log, and its value field
 * goes into both.
 */
package com.privono.android.activities;

import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONException;
import org.json.JSONObject;

class ShareReportCallback implements RequestManager.OnRequestFinishCallback {
    final UserStreamsAdapter owner;
    ShareReportCallback(UserStreamsAdapter adapter){
        owner = adapter;
    }
    @Override
    public void onBindParams(boolean isSuccess, Object result) {
        // A failed request is dropped without any log entry.
        if(isSuccess) {
            try {
                JSONObject responseObj = (JSONObject) result;
                // Compared ignoring case, so "false" and "FALSE" both take the success branch; any
                // other text, such as "true", takes the error branch.
                if (responseObj.getString("error").equalsIgnoreCase("false")) {
                    AppLibrary.log_d("UserProfileActivity", "Share Video Success " + responseObj.getString("value"));
                } else {
                    AppLibrary.log_d("UserProfileActivity", "Share Video Error " + responseObj.getString("value"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isDestroyed() {
        return owner.profileActivity.isDestroyed;
    }
}
