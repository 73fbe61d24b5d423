package com.privono.android.broadcast;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a music file during a broadcast. The KitKat controller keeps a field for one; nothing starts it yet.
 */
class BackgroundMusicPlayer {

    private MediaPlayer mPlayer;

    void start(Context context, String uri, int fromMs) {
        stop();
        mPlayer = MediaPlayer.create(context, Uri.parse(uri));
        if (mPlayer != null) {
            mPlayer.seekTo(fromMs);
            mPlayer.start();
        }
    }

    void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
