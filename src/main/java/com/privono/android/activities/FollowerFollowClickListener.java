/*
 * Toggles whether the current user follows the person in one follower row. It flips the button
 * icon at once, has the activity send the follow or unfollow request, then flips isFollowed in the
 * row's JSON object. That object is the element held in the activity's follower array, so the next
 * bind of this row draws the icon from the updated flag.
 */
package com.privono.android.activities;

import android.view.View;

import com.privono.android.R;

import org.json.JSONException;
import org.json.JSONObject;

class FollowerFollowClickListener implements View.OnClickListener {
    final UserFollowerAdapter owner;
    final JSONObject follower;
		final UserFollowerViewHolder holder;
		final JSONObject user;
		
		FollowerFollowClickListener(UserFollowerAdapter adapter, JSONObject rowFollower, UserFollowerViewHolder viewHolder, JSONObject rowUser){
	    owner = adapter;
	    follower = rowFollower;
	    holder = viewHolder;
	    user = rowUser;
    }
    @Override
    public void onClick(View v) {
        try {
	        // A missing or non-boolean isFollowed throws here, before anything changes, and the
	        // tap is only logged.
	        if (follower.getBoolean("isFollowed")) {
		        holder.followButton.setBackgroundResource(R.drawable.ic_follow_user_button);
		        owner.profileActivity.unFollowUserRequest(user.getString("_id"));
		        follower.put("isFollowed", false); //modify the value in the array
	        } else {
		        holder.followButton.setBackgroundResource(R.drawable.ic_followed_user_button);
		        owner.profileActivity.followUserRequest(user.getString("_id"));
		        follower.put("isFollowed", true); //modify the value in the array
	        }
        }catch (JSONException e) {
	        e.printStackTrace();
        }
    }
}
