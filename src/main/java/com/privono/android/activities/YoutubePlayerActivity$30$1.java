/*
 * Click listener for the like button, attached after stream data loads, that passes the clicked
 * view to the activity's triggerLikeEvent.
 */
package com.privono.android.activities;

import android.view.View;

class YoutubePlayerActivity$30$1 implements View.OnClickListener {

    final YoutubePlayerActivity$30 callback;

    YoutubePlayerActivity$30$1(YoutubePlayerActivity$30 streamDataCallback) {
        callback = streamDataCallback;
    }

    @Override
    public void onClick(final View view) {
        callback.activity.triggerLikeEvent(view);
    }
}
