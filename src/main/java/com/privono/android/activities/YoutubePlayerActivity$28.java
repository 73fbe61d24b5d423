/*
 * Finishes a downloaded playlist file and starts playback from it. On a successful download the
 * File result becomes activity.ManifestFile, and the HLS end tag "#EXT-X-ENDLIST" is appended to
 * it in UTF-8, which marks the playlist as having no further segments. The file's path is then
 * handed to the shared PlayerActivity instance. A failed or null download, or a write error, is
 * only logged and never reaches the player.
 */
package com.privono.android.activities;

import android.net.Uri;

import com.privono.android.ExoPlayer.PlayerActivity;
import com.privono.android.R;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.util.AppLibrary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

class YoutubePlayerActivity$28 implements RequestManager.OnRequestFinishCallback {
    private static final String TAG = "YoutubePlayerActivity";

    final YoutubePlayerActivity activity;

    YoutubePlayerActivity$28(YoutubePlayerActivity youtubePlayerActivity) {
        activity = youtubePlayerActivity;
    }

    @Override
    public void onBindParams(boolean success, Object result) {
        BufferedWriter bufferedWriter = null;
        if (!success || result == null) {
            AppLibrary.log_d(TAG, "Null response while trying to download file");
        } else {
            try {
                // ManifestFile is set before writing, so it points at the new file even if the
                // append then fails.
                activity.ManifestFile = (File) result;
                // Append mode keeps the downloaded content, and the leading newline puts the tag
                // on a line of its own.
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(activity.ManifestFile, true), "UTF-8"));
                bufferedWriter.write("\n#EXT-X-ENDLIST");

                if (bufferedWriter != null) {
                    bufferedWriter.flush();
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                AppLibrary.log_d(TAG, "Exception in writing to file");
                try {
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                } catch (IOException ignored) {
                    // The write has failed already.
                }
                // Returning here skips player start-up after a failed write.
                return;

            } if (activity.ManifestFile != null) {
                Uri fromFile = Uri.fromFile(activity.ManifestFile);
                AppLibrary.log_d(TAG, "File Url value is: " + fromFile.toString());
                // The first load calls initializePlayer with the streaming_layout view; once
                // transition_to_complete is set, reInitializePlayer is called with the path
                // instead.
                if (!PlayerActivity.getInstance().transition_to_complete) {
                    PlayerActivity.getInstance().initializePlayer(activity.mContext, activity.findViewById(R.id.streaming_layout), fromFile.getPath(), true, true);
                } else {
                    PlayerActivity.getInstance().reInitializePlayer(fromFile.getPath(), true, true);
                }
            }
        }
    }

    @Override
    public boolean isDestroyed() {
        return activity.isDestroyed;
    }
}
