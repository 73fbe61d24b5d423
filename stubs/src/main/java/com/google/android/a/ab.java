package com.google.android.a;

import android.os.Handler;

import com.google.android.a.d.g;

/** Stand-in for ExoPlayer r1 (not the real library): MediaCodecVideoTrackRenderer; no codec, no surface. */
public class ab extends an {
    public ab(g source, Object drmSessionManager, boolean playClearSamplesWithoutKeys, int videoScalingMode,
              long allowedJoiningTimeMs, Object frameReleaseTimeHelper, Handler eventHandler, an.Listener eventListener,
              int maxDroppedFrameCountToNotify) {
        super(source, eventHandler, eventListener);
    }
}
