package com.privono.android.activities;

import android.content.pm.ActivityInfo;

class YoutubePlayerActivity$32 implements Runnable {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$32(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The sensor may choose any of the four orientations.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
}
