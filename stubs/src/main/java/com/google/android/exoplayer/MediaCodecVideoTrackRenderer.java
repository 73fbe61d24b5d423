package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/** Stand-in for ExoPlayer r1 (not the real library): MediaCodecVideoTrackRenderer; no codec, no surface. */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {
    public MediaCodecVideoTrackRenderer(ExtractorSampleSource source, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, int videoScalingMode, long allowedJoiningTimeMs,
            Object frameReleaseTimeHelper, Handler eventHandler, TrackRenderer.Listener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(source, eventHandler, eventListener);
    }
}
