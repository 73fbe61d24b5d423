/*
 * Dialog button handler that sends the unfollow request through activity.unfollowUserRequest when
 * pressed; it changes nothing else itself.
 */
package com.privono.android.activities;

import android.content.DialogInterface;

class YoutubePlayerActivity$37 implements DialogInterface.OnClickListener {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$37(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.unfollowUserRequest();
    }
}
