/*
 * Click handler that copies a profile link, built by appending currentProfileUserId to a fixed
 * profile URL prefix, through AppLibrary.copyLink.
 */
package com.privono.android.activities;

import android.view.View;

import com.privono.android.util.AppLibrary;

class YoutubePlayerActivity$34 implements View.OnClickListener {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$34(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onClick(final View view) {
        // The id is read at click time, so the link matches the profile shown then.
        AppLibrary.copyLink(activity, "http://www.videoapp.example/profile/" + activity.currentProfileUserId);
    }
}
