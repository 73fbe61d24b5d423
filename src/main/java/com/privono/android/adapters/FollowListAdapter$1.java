/*
 * Toggles whether the user follows the streamer in one follow-list row when its badge is tapped.
 * It reads the row's isFollowed flag, then updates the badge, the activity's followed-id list and
 * the flag, and only then sends the matching follow or unfollow request.
 */
package com.privono.android.adapters;

import android.view.View;

import com.privono.android.R;
import com.privono.android.activities.FollowStreamersActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter's context must be a FollowStreamersActivity, or every click throws
 * ClassCastException.
 */
class FollowListAdapter$1 implements View.OnClickListener {
    final FollowListAdapter adapter;
    final JSONObject followItem;
    final FollowListViewHolder holder;
    final JSONObject userJson;

    FollowListAdapter$1(FollowListAdapter adapter, JSONObject followItem, FollowListViewHolder holder, JSONObject userJson) {
        this.adapter = adapter;
        this.followItem = followItem;
        this.holder = holder;
        this.userJson = userJson;
    }

    public void onClick(View v) {
        try {
            // A missing or non-boolean isFollowed throws JSONException here, before anything
            // changes, so a click on such an item does nothing but log.
            if (!this.followItem.getBoolean("isFollowed")) {
                this.holder.badgeImage.setBackgroundResource(R.drawable.follow);
                ((FollowStreamersActivity) this.adapter.mContext).getFollowStreamerList().add(this.userJson.getString("_id"));
                // followItem is the object held in the adapter's list, so writing the flag back
                // keeps the badge right when the row is rebound.
                this.followItem.put("isFollowed", true);
                ((FollowStreamersActivity) this.adapter.mContext).followStreamerRequest(this.userJson.getString("_id"), "");
                return;
            }
            this.holder.badgeImage.setBackgroundResource(R.drawable.unfollow);
            ((FollowStreamersActivity) this.adapter.mContext).getFollowStreamerList().remove(this.userJson.getString("_id"));
            this.followItem.put("isFollowed", false);
            ((FollowStreamersActivity) this.adapter.mContext).unFollowUserRequest(this.userJson.getString("_id"), "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
