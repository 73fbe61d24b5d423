/*
 * Dialog button handler that only dismisses its own dialog and leaves the activity as it is.
 */
package com.privono.android.activities;

import android.content.DialogInterface;

class YoutubePlayerActivity$11 implements DialogInterface.OnClickListener {
    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$11(YoutubePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
