/*
 * Opens the owning activity's profile popup for a tapped follow-list row, passing the row's JSON
 * item and its list position.
 */
package com.privono.android.adapters;

import android.view.View;

import com.privono.android.activities.FollowStreamersActivity;

import org.json.JSONException;
import org.json.JSONObject;

class FollowListAdapter$2 implements View.OnClickListener {
    final FollowListAdapter adapter;
    final JSONObject followItem;
    final int position;

    FollowListAdapter$2(FollowListAdapter adapter, JSONObject followItem, int position) {
        this.adapter = adapter;
        this.followItem = followItem;
        this.position = position;
    }

    /**
     * The popup call may throw JSONException; it is only logged, so a bad item leaves the screen
     * unchanged.
     */
    public void onClick(View v) {
        try {
            ((FollowStreamersActivity) this.adapter.mContext).initializeProfilePopup(this.followItem, this.position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
