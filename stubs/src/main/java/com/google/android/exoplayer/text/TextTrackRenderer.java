package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.tx3g.Tx3gParser;

/** Stand-in for ExoPlayer r1 (not the real library): TextTrackRenderer; it parses no subtitles. */
public class TextTrackRenderer extends TrackRenderer {
    public TextTrackRenderer(ExtractorSampleSource source, TrackRenderer.Listener textRenderer,
            Looper textRendererLooper, Tx3gParser... subtitleParsers) {
        super(source, new Handler(textRendererLooper), textRenderer);
    }
}
