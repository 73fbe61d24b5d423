/*
 * Reports playback state only: prepare() goes through PREPARING and BUFFERING to READY once every
 * non-null renderer's source has loaded, or to IDLE with an error. Nothing here ever sets
 * STATE_ENDED, unlike the library player, which ends when the media ends.
 */
package com.google.android.exoplayer;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r1 (not the real library): the player (ExoPlayerImpl). prepare() loads the renderers'
 * sources on a worker thread and the playback state is reported on the event handler; nothing is decoded or drawn.
 */
public final class ExoPlayerImpl {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        /**
         * The error is a plain Exception here, while the library listener receives an
         * ExoPlaybackException.
         */
        void onPlayerError(Exception e);
    }

    private final Handler eventHandler;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile boolean released;

    public ExoPlayerImpl(Handler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(final TrackRenderer... renderers) {
        report(STATE_PREPARING, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(STATE_BUFFERING, null);
                try {
                    for (TrackRenderer renderer : renderers) {
                        if (renderer != null) {
                            renderer.prepare();
                        }
                    }
                    report(STATE_READY, null);
                } catch (Exception e) {
                    report(STATE_IDLE, e);
                }
            }
        }, "ExoPlayerImpl:Loader").start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        report(playbackState, null);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void report(final int state, final Exception error) {
        if (released) {
            return;
        }
        playbackState = state;
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    if (error != null) {
                        listener.onPlayerError(error);
                    }
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
    }
}
