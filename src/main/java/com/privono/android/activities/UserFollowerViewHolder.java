/*
 * Keeps the avatar, container, name and follow-button views of one follower row, filled once when
 * UserFollowerAdapter inflates the row and then reused from its tag.
 */
package com.privono.android.activities;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class UserFollowerViewHolder {
	final UserFollowerAdapter adapter;
	
	UserFollowerViewHolder( UserFollowerAdapter adapter ){
		this.adapter = adapter;
	}
	
	ImageView avatar;
	RelativeLayout container;
	TextView nameView;
	ImageView followButton;
}
