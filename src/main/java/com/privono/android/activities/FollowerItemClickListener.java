/*
 * Opens the detail popup for the user in one follower row, storing the row's position in the
 * activity's followerListPosition first; if the user has no _id, the position is still stored but
 * no popup opens.
 */
package com.privono.android.activities;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

class FollowerItemClickListener implements View.OnClickListener {
    final UserFollowerAdapter owner;
    final JSONObject user;
    final int position;
		
		FollowerItemClickListener(UserFollowerAdapter adapter, int rowPosition, JSONObject rowUser){
	    owner = adapter;
	    position = rowPosition;
	    user = rowUser;
    }
    @Override
    public void onClick(View v) {
        // show the user's details
        owner.profileActivity.followerListPosition = position;
	    try {
		    owner.profileActivity.showUserDetailsPopup(user.getString("_id"));
	    }catch (JSONException e) {
		    e.printStackTrace();
	    }
    }
}
