package com.privono.android.activities;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

/**
 * Twitter share button. The share call is made only when the Twitter package is installed;
 * otherwise a short toast says why.
 */
class YoutubePlayerActivity$12 implements View.OnClickListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$12(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppLibrary.isPackageInstalled("com.twitter.android", activity)) {
            activity.shareThroughYoutubeIntent("com.twitter.android", true);
        } else {
            Toast.makeText(activity, "Sorry, You don't have the Twitter app installed!", Toast.LENGTH_SHORT).show();
        }
    }
}
