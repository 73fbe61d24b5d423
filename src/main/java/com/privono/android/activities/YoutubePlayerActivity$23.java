package com.privono.android.activities;

import android.view.View;
import android.widget.Toast;

import com.privono.android.util.AppLibrary;

/**
 * WhatsApp share button. The share call is made only when WhatsApp is installed; otherwise a short
 * toast says why.
 */
class YoutubePlayerActivity$23 implements View.OnClickListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$23(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (AppLibrary.isPackageInstalled("com.whatsapp", activity)) {
            activity.shareThroughYoutubeIntent("com.whatsapp", true);
        } else {
            Toast.makeText(activity, "Sorry, You don't have Whatsapp installed!", Toast.LENGTH_SHORT).show();
        }
    }
}
