/*
 * Handles taps on a row's follow button. It flips the row's isFollowed flag, swaps the button
 * background to match, and asks the adapter's profileActivity to follow or unfollow the user's
 * _id. One instance is built for each row, holding that row's JSON objects and view holder.
 */
package com.privono.android.activities;

import android.view.View;

import com.privono.android.R;

import org.json.JSONException;
import org.json.JSONObject;

class UserFollowingAdapter$1 implements View.OnClickListener {
    final UserFollowingAdapter adapter;
    final JSONObject user;
    final UserFollowingViewHolder viewHolder;
    final JSONObject follower;

    UserFollowingAdapter$1(UserFollowingAdapter followingAdapter, JSONObject rowFollower, UserFollowingViewHolder holder, JSONObject rowUser) {
        adapter = followingAdapter;
        // follower is the row's entry and carries the isFollowed flag. user is its "user" object
        // and supplies the "_id" that is sent.
        follower = rowFollower;
        viewHolder = holder;
        user = rowUser;
    }

    @Override
    public void onClick(View view) {
        try {
            // The flag and icon change before the request goes out, so the row shows the new state
            // at once. A JSONException is printed and the tap otherwise ignored.
            if (follower.getBoolean("isFollowed")) {
                follower.put("isFollowed", false);
                viewHolder.followButton.setBackgroundResource(R.drawable.ic_follow_user_button);
                adapter.profileActivity.unFollowUserRequest(user.getString("_id"));
            } else {
                follower.put("isFollowed", true);
                viewHolder.followButton.setBackgroundResource(R.drawable.ic_followed_user_button);
                adapter.profileActivity.followUserRequest(user.getString("_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
