/*
 * Click handler that saves the broadcast recording to the gallery once. The static
 * CreateEventFragment.saveRecording flag is shared, so after the first save, later clicks only
 * show "already saved".
 */
package com.privono.android.activities;

import android.view.View;
import android.widget.Toast;

import com.privono.android.fragments.CreateEventFragment;

class YoutubePlayerActivity$39 implements View.OnClickListener {

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$39(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onClick(final View view) {
        if (CreateEventFragment.saveRecording) {
            Toast.makeText(activity, "Broadcast already saved to Gallery", Toast.LENGTH_SHORT).show();
        } else {
            // The flag is set before addRecordingToMediaLibrary runs, and the success toast is
            // shown without checking any result.
            CreateEventFragment.saveRecording = true;
            activity.addRecordingToMediaLibrary();
            Toast.makeText(activity, "Broadcast saved to Gallery", Toast.LENGTH_SHORT).show();
        }

    }
}
