/*
 * Dialog button handler that opens the NewIntroLogin screen, marking it as opened from the web and
 * passing on the stream id this activity was launched with.
 */
package com.privono.android.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.privono.android.NewIntroLogin;

class YoutubePlayerActivity$10 implements DialogInterface.OnClickListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$10(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent openNewLogin = new Intent(activity, NewIntroLogin.class);
        openNewLogin.putExtra("fromWeb", true);
        // The stream id is read from this activity's launch intent under event_sid, and is null
        // when that extra is absent.
        openNewLogin.putExtra("streamId", activity.getIntent().getStringExtra("event_sid"));
        activity.startActivity(openNewLogin);
    }
}
