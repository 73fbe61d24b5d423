/*
 * Shows a still of the movie returned by MoviePlayer.getSourceFile() on this view's own surface.
 * When the surface becomes available, requestRender() starts a background thread that runs a
 * MoviePlayer into that surface. The player's postRender callback stops it after the first frame.
 * Until the source file is known, requestRender re-posts itself every 100 ms, and that polling
 * ends when the surface is destroyed.
 */
package com.privono.android.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.privono.android.broadcast.MoviePlayer;
import com.privono.android.util.AppLibrary;

import java.io.File;
import java.io.IOException;

/**
 * A thumbnail of the movie the editor opened (MoviePlayer.getSourceFile()): its first frame, decoded
 * onto this view's surface by a MoviePlayer on a thread of its own. requestRender() decodes it again;
 * until the movie is known it asks again a moment later.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener, MoviePlayer.FrameCallback {
    private static final String TAG = "GLTextureView";
    /**
     * Retry task: requestRender posts it while the movie is unknown, and removes it on every call
     * so no more than one retry is ever pending.
     */
    private final Runnable render = new Runnable() {
        @Override
        public void run() {
            requestRender();
        }
    };
    /**
     * Written on the UI thread by the surface callbacks and read on the decode thread, hence
     * volatile.
     */
    private volatile Surface surface;
    private MoviePlayer player;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void requestRender() {
        final File movie = MoviePlayer.getSourceFile();
        removeCallbacks(render);
        // Without a surface there is nothing to draw into; onSurfaceTextureAvailable calls
        // requestRender again once one exists.
        if (surface == null) {
            return;
        } else if (movie == null) {
            postDelayed(render, 100);
            return;
        }
        // Each render gets a thread of its own. Locking on the view runs the decodes one after
        // another, and player always holds the run in progress when its callbacks fire.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (GLTextureView.this) {
                    try {
                        // The surface is read again under the lock, because it may have been
                        // destroyed between the request and the start of this thread.
                        Surface target = surface;
                        if (target != null) {
                            player = new MoviePlayer(movie, target, GLTextureView.this);
                            player.play();
                        }
                    } catch (IOException | RuntimeException e) {
                        AppLibrary.log_e(TAG, "No thumbnail of " + movie + ": " + e);
                    }
                }
            }
        }, TAG).start();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        requestRender();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        removeCallbacks(render);
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself; clearing surface
        // stops later renders from using it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void preRender(long presentationTimeUsec) {
        AppLibrary.log_d(TAG, "thumbnail frame at " + presentationTimeUsec + " us");
    }

    /** One frame is the thumbnail. */
    @Override
    public void postRender() {
        // Stopping after the first rendered frame leaves that frame on the view as the thumbnail.
        player.requestStop();
    }

    @Override
    public void loopReset() {
    }
}
