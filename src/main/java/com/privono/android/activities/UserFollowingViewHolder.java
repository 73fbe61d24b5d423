/*
 * Keeps the avatar, container, name and follow-button views of one followed-user row, filled once
 * when UserFollowingAdapter inflates the row and reused from its tag.
 */
package com.privono.android.activities;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class UserFollowingViewHolder {
    final UserFollowingAdapter adapter;
    UserFollowingViewHolder(UserFollowingAdapter adapter){
        this.adapter = adapter;
    }
    ImageView avatar;
    RelativeLayout container;
    TextView nameView;
    ImageView followButton;
}
