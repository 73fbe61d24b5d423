/*
 * Wraps the library's ExoPlayerImpl. prepare() asks the given RendererBuilder for renderers and
 * hands them to the inner player through a callback. The wrapper registers itself as the inner
 * player's listener, so state changes and errors are passed on to each registered Listener.
 * release() shuts down the inner player and clears the listener list, so nothing is passed on
 * after that.
 */
package com.privono.android.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlayerImpl;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player a RendererBuilder builds renderers for: renderer slots 0 video, 1 audio, 2 text, 3 metadata. It is the
 * renderers' listener and passes the library player's state on to its own listeners on the main thread.
 */
public class ExoPlayer implements TrackRenderer.Listener, ExoPlayerImpl.Listener {

    public interface RendererBuilder {
        void buildRenderers(ExoPlayer player, RendererBuilderCallback callback);
    }

    public interface RendererBuilderCallback {
        void onRenderers(String[][] trackNames, Object[] multiTrackSources, TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);
    }

    private static final String TAG = "ExoPlayer";
    private final RendererBuilder rendererBuilder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExoPlayerImpl player = new ExoPlayerImpl(mainHandler);
    /**
     * CopyOnWriteArrayList lets listeners be added or the list be cleared while a callback loop is
     * iterating, without a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public ExoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player.addListener(this);
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare() {
        // The builder may answer at once or later. The inner player is prepared only when
        // onRenderers is called. The track names, multi-track sources and bandwidth meter it
        // delivers are ignored.
        rendererBuilder.buildRenderers(this, new RendererBuilderCallback() {
            @Override
            public void onRenderers(String[][] trackNames, Object[] multiTrackSources, TrackRenderer[] renderers, DefaultBandwidthMeter meter) {
                player.prepare(renderers);
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void release() {
        player.release();
        listeners.clear();
    }

    @Override
    public void onRendererPrepared(TrackRenderer renderer, long bytes) {
        // Only logs the renderer class, the byte count and the source URI; nothing is passed to
        // listeners.
        AppLibrary.log_d(TAG, renderer.getClass().getSimpleName() + " loaded " + bytes + " bytes of " + renderer.getSource().getUri());
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        AppLibrary.log_e(TAG, "Playback error: " + e);
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }
}
