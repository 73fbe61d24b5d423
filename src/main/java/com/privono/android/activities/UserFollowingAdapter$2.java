/*
 * Handles taps on a following-list row by recording the row's position in
 * profileActivity.followingListPosition and then opening the user details popup for that row's
 * _id.
 */
package com.privono.android.activities;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class UserFollowingAdapter$2 implements View.OnClickListener {
    final UserFollowingAdapter adapter;
    final JSONObject user;
    final int position;

    UserFollowingAdapter$2(UserFollowingAdapter followingAdapter, int rowPosition, JSONObject rowUser) {
        adapter = followingAdapter;
        position = rowPosition;
        user = rowUser;
    }

    @Override
    public void onClick(View view) {
        // Set first, so the position is already in place when showUserDetailsPopup runs.
        adapter.profileActivity.followingListPosition = position;
        try {
            adapter.profileActivity.showUserDetailsPopup(user.getString("_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
