package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.io.IOException;

/** Stand-in for ExoPlayer r1 (not the real library): TrackRenderer, a renderer over one sample source; it decodes nothing. */
public abstract class TrackRenderer {
    /** Told on the renderer's handler once the renderer's source has loaded. */
    public interface Listener {
        void onRendererPrepared(TrackRenderer renderer, long bytesLoaded);
    }

    protected final ExtractorSampleSource source;
    private final Handler handler;
    private final Listener listener;

    protected TrackRenderer(ExtractorSampleSource source, Handler handler, Listener listener) {
        this.source = source;
        this.handler = handler;
        this.listener = listener;
    }

    /** Loads the source (shared sources load once) on the calling thread, then tells the listener. */
    public void prepare() throws IOException {
        final long bytes = source.prepare();
        if (handler != null && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRendererPrepared(TrackRenderer.this, bytes);
                }
            });
        }
    }

    public ExtractorSampleSource getSource() {
        return source;
    }
}
