package com.privono.android.broadcast;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;

import com.privono.android.gles.EglCore;
import com.privono.android.gles.EglSurface;
import com.privono.android.gles.OpenGLRenderer;
import com.privono.android.gles.TextureProgram;
import com.privono.android.util.AppLibrary;

/**
 * Latches each camera frame on its own thread, in a tiny pbuffer context sharing the preview's
 * objects, then tells the callback with that context current. Recording and capture so go on
 * whether or not the preview draws.
 */
class DummySurfaceRenderer {
    private static final String TAG = "DummySurfaceRenderer";

    interface RenderCallback {
        void textureAvailable();
    }

    private final Handler handler;
    private RenderCallback callback;
    private volatile boolean paused;

    // used on the render thread only
    private EglCore eglCore;
    private EglSurface eglSurface;
    private SurfaceTexture attachedTexture;

    DummySurfaceRenderer() {
        handler = new DummySurfaceRenderThread(this, TAG).getHandler();
    }

    public void setUpdateCallback(RenderCallback callback) {
        this.callback = callback;
    }

    public void prepareCameraCapture(EGLContext sharedContext) {
        handler.sendMessage(handler.obtainMessage(1, sharedContext));
    }

    public void frameAvailable() {
        handler.sendEmptyMessage(2);
    }

    /** While paused, frames are latched but not passed on. */
    public void pauseUpdates(boolean pause) {
        paused = pause;
    }

    public void release() {
        handler.sendEmptyMessage(5);
    }

    void handlePrepareCameraCapture(EGLContext sharedContext) {
        handleRelease();
        eglCore = new EglCore(sharedContext, 0);
        eglSurface = new EglSurface(eglCore, 1, 1);
        eglSurface.makeCurrent();
        AppLibrary.log_d(TAG, "prepared with shared context " + sharedContext);
    }

    void handleFrameAvailable() {
        SurfaceTexture st = OpenGLRenderer.getSurfaceTexture();
        if (eglCore == null || st == null) return;
        synchronized (CameraSurfaceRenderer.renderLock) {
            try {
                if (st != attachedTexture) {
                    int textureId = TextureProgram.createExternalTexture();
                    st.attachToGLContext(textureId);
                    attachedTexture = st;
                    OpenGLRenderer.setExternalTextureId(textureId);
                }
                st.updateTexImage();
            } catch (RuntimeException e) {
                // the SurfaceTexture was released by the preview; the next one is attached later
                AppLibrary.log_e(TAG, "latching frame failed: " + e);
                return;
            }
        }
        if (!paused && callback != null) {
            callback.textureAvailable();
        }
    }

    void handleRelease() {
        if (eglCore == null) return;
        if (attachedTexture != null && attachedTexture == OpenGLRenderer.getSurfaceTexture()) {
            try {
                attachedTexture.detachFromGLContext();
            } catch (RuntimeException e) {
                AppLibrary.log_e(TAG, "detach failed: " + e);
            }
            OpenGLRenderer.setExternalTextureId(0);
        }
        attachedTexture = null;
        eglSurface.release();
        eglCore.release();
        eglSurface = null;
        eglCore = null;
    }
}
