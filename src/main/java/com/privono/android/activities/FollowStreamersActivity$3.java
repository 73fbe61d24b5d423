/*
 * Callback for the get-streamers POST. A response counts as good when its error field is "false"
 * and its value string passes AppLibrary.checkStringObject. For a good response, it parses value
 * as a JSON array into the activity's streamer list and then attaches a fresh FollowPagerAdapter
 * to the pager. Any other response is only logged, and a missing key raises a JSONException that
 * is printed and otherwise ignored.
 */
package com.privono.android.activities;

import com.privono.android.adapters.FollowPagerAdapter;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FollowStreamersActivity$3 implements RequestManager.OnRequestFinishCallback {
    final FollowStreamersActivity activity;

    FollowStreamersActivity$3(FollowStreamersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBindParams(boolean isSuccess, Object result) {
        if (isSuccess) {
            try {
                JSONObject response = (JSONObject) result;
                boolean succeeded = response.getString("error").equalsIgnoreCase("false");
                if (AppLibrary.checkStringObject(response.getString("value")) != null & succeeded) {
                    AppLibrary.log_d("FollowStreamerActivity", "Get Streamers Success - " + response.toString());
                    // The list is built before the adapter is created, so getStreamerList already
                    // returns the new entries when the pager gets its adapter.
                    this.activity.buildStreamersList(new JSONArray(response.getString("value")));
                    this.activity.adapter = new FollowPagerAdapter(this.activity.getSupportFragmentManager());
                    this.activity.followPager.setAdapter(this.activity.adapter);
                    return;
                }
                AppLibrary.log_d("FollowStreamerActivity", "Get Streamers Error - " + response.toString());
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
