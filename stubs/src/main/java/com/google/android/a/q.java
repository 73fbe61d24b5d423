package com.google.android.a;

import android.os.Handler;

import com.google.android.a.d.g;

/** Stand-in for ExoPlayer r1 (not the real library): MediaCodecAudioTrackRenderer; no codec, no audio track. */
public class q extends an {
    public q(g source, Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
             an.Listener eventListener) {
        super(source, eventHandler, eventListener);
    }
}
