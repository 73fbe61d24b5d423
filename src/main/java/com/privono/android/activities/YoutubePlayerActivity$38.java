/*
 * Dialog button handler that only dismisses the dialog, so no request is sent and the follow state
 * stays unchanged.
 */
package com.privono.android.activities;

import android.content.DialogInterface;

class YoutubePlayerActivity$38 implements DialogInterface.OnClickListener {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$38(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
