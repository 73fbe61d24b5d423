package com.privono.android.broadcast;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.privono.android.gles.OpenGLRenderer;
import com.privono.android.gles.TextureProgram;
import com.privono.android.util.AppLibrary;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the video editor's GLSurfaceView: makes the SurfaceTexture the decoder draws into,
 * hands it to the player feedback on the main thread, and draws each decoded frame fitted into the
 * view with the pinch zoom.
 */
public class SurfaceRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "SurfaceRenderer";
    private static final float MAX_ZOOM = 4f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView targetView;
    private Context context;
    private MoviePlayer.PlayerFeedback playerFeedback;
    private boolean videoDecode;

    private volatile OpenGLRenderer renderer;
    private SurfaceTexture surfaceTexture;
    private volatile int videoWidth, videoHeight, viewWidth, viewHeight;
    private volatile float zoom = 1f;

    public void setTargetView(GLSurfaceView view) {
        targetView = view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPlayerCallbackListener(MoviePlayer.PlayerFeedback feedback) {
        playerFeedback = feedback;
    }

    /** The renderer makes a decoder SurfaceTexture when its surface is created. */
    public void enableVideoDecode() {
        videoDecode = true;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        AppLibrary.log_d(TAG, "onSurfaceCreated");
        renderer = new OpenGLRenderer(OpenGLRenderer.Fuzzy.PREVIEW);
        renderer.addExternalSourceDrawable(false);
        if (videoDecode) {
            int textureId = TextureProgram.createExternalTexture();
            final SurfaceTexture st = new SurfaceTexture(textureId);
            surfaceTexture = st;
            renderer.setExternalSource(textureId, st);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerFeedback != null) {
                        playerFeedback.playbackStarted(st);
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        AppLibrary.log_d(TAG, "onSurfaceChanged " + width + "x" + height);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        OpenGLRenderer renderer = this.renderer;
        if (renderer == null) return;
        synchronized (this) {
            if (surfaceTexture != null) {
                surfaceTexture.updateTexImage();
            }
        }
        renderer.setCameraParams(videoWidth, videoHeight);
        renderer.setRenderParams(viewWidth, viewHeight);
        renderer.setExternalTextureZoom(zoom);
        if (renderer.isRenderParamsInitialized()) {
            renderer.drawFrame();
        }
    }

    /** The view is going away: the decoder's SurfaceTexture is released, so playback ends. */
    public synchronized void notifyPausing() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        renderer = null;
    }

    public void setCameraPreviewSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /** Applies the sizes set so far with the next frame. */
    public void setRenderParams() {
        if (targetView != null) {
            targetView.requestRender();
        }
    }

    /** Multiplies the zoom by a pinch's scale factor (kept within 1..4). */
    public void setZoom(float scaleFactor) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * scaleFactor));
        if (targetView != null) {
            targetView.requestRender();
        }
    }
}
