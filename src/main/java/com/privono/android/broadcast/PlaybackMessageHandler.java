/*
 * Relays a stop notification to the MoviePlayer.PlayerFeedback carried in obj, on the looper of
 * the constructing thread. A null obj throws NullPointerException, and unknown codes throw.
 */
package com.privono.android.broadcast;

import android.os.Handler;
import android.os.Message;

class PlaybackMessageHandler extends Handler {

    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;

        switch (what) {
            case 0:
                MoviePlayer.PlayerFeedback feedback = (MoviePlayer.PlayerFeedback) inputMessage.obj;
                feedback.playbackStopped();
                break;
            default:
                throw new RuntimeException("Unknown msg " + what);
        }
    }
}
