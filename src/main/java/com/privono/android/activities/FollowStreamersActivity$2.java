/*
 * Click handler for the single-follow view that opens UserProfileActivity with no extras and
 * leaves this activity running beneath it.
 */
package com.privono.android.activities;

import android.content.Intent;
import android.view.View;

class FollowStreamersActivity$2 implements View.OnClickListener {
    final FollowStreamersActivity activity;

    FollowStreamersActivity$2(FollowStreamersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent userProfileIntent = new Intent(this.activity, UserProfileActivity.class);
        this.activity.startActivity(userProfileIntent);
    }
}
