package com.privono.android.activities;

import android.view.View;

import com.privono.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handler that toggles following for one row and sends the matching request.
 */
class UserFollowingAdapter$1 implements View.OnClickListener {
    final UserFollowingAdapter adapter;
    final JSONObject jsonObject;
    final UserFollowingViewHolder viewHolder;
    final JSONObject object;

    UserFollowingAdapter$1(UserFollowingAdapter userfollowingadapter, JSONObject jsonobject, UserFollowingViewHolder userfollowingviewholder, JSONObject jsonobject1) {
        adapter = userfollowingadapter;
        // object is the second argument and carries the isFollowed flag. jsonObject is the fourth
        // argument and supplies the "_id" that is sent.
        object = jsonobject;
        viewHolder = userfollowingviewholder;
        jsonObject = jsonobject1;
    }

    @Override
    public void onClick(View view) {
        try {
            // The flag and button background change before the request is sent, whatever the
            // request's outcome.
            if (object.getBoolean("isFollowed")) {
                object.put("isFollowed", false);
                viewHolder.followButton.setBackgroundResource(R.drawable.ic_follow_user_button);
                adapter.profileActivity.unFollowUserRequest(jsonObject.getString("_id"));
            } else {
                object.put("isFollowed", true);
                viewHolder.followButton.setBackgroundResource(R.drawable.ic_followed_user_button);
                adapter.profileActivity.followUserRequest(jsonObject.getString("_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
