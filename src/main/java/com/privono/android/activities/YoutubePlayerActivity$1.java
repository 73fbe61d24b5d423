package com.privono.android.activities;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

/**
 * Facebook share button. The share call is made only when the Facebook package is installed;
 * otherwise a short toast says why.
 */
class YoutubePlayerActivity$1 implements View.OnClickListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$1(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppLibrary.isPackageInstalled("com.facebook.katana", activity)) {
            activity.shareThroughYoutubeIntent("com.facebook.katana", true);
        } else {
            Toast.makeText(activity, "Sorry, You don't have the Facebook app installed!", Toast.LENGTH_SHORT).show();
        }
    }
}
