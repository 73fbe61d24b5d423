package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

/** Stand-in for ExoPlayer r1 (not the real library): MediaCodecAudioTrackRenderer; no codec, no audio track. */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public MediaCodecAudioTrackRenderer(ExtractorSampleSource source, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, TrackRenderer.Listener eventListener) {
        super(source, eventHandler, eventListener);
    }
}
