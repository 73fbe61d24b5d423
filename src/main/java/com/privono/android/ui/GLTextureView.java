package com.privono.android.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.TextureView;

import com.privono.android.gles.EglCore;
import com.privono.android.gles.EglSurface;

/**
 * A TextureView drawn by GLES2 on its own render thread, on request (like a GLSurfaceView in
 * RENDERMODE_WHEN_DIRTY). Without a renderer it shows a plain dark frame.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private GLSurfaceView.Renderer renderer;
    private RenderThread renderThread;

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    public void requestRender() {
        if (renderThread != null) renderThread.request(0, 0);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        renderThread = new RenderThread(surface);
        renderThread.request(width, height);
        renderThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (renderThread != null) renderThread.request(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (renderThread != null) renderThread.finish();
        renderThread = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private class RenderThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private int width, height;
        private boolean sizeChanged, renderRequested, done;

        RenderThread(SurfaceTexture surfaceTexture) {
            super("GLTextureView");
            this.surfaceTexture = surfaceTexture;
        }

        /** Asks for a frame; a non-zero size is the new surface size. */
        synchronized void request(int newWidth, int newHeight) {
            if (newWidth > 0 && newHeight > 0) {
                width = newWidth;
                height = newHeight;
                sizeChanged = true;
            }
            renderRequested = true;
            notifyAll();
        }

        synchronized void finish() {
            done = true;
            notifyAll();
        }

        @Override
        public void run() {
            EglCore eglCore = new EglCore(null, 0);
            EglSurface eglSurface = new EglSurface(eglCore, surfaceTexture, width, height);
            eglSurface.makeCurrent();
            GLSurfaceView.Renderer r = renderer;
            if (r != null) r.onSurfaceCreated(null, null);
            while (true) {
                boolean resized;
                int w, h;
                synchronized (this) {
                    while (!done && !renderRequested) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            done = true;
                        }
                    }
                    if (done) break;
                    renderRequested = false;
                    resized = sizeChanged;
                    sizeChanged = false;
                    w = width;
                    h = height;
                }
                if (r != null) {
                    if (resized) r.onSurfaceChanged(null, w, h);
                    r.onDrawFrame(null);
                } else {
                    GLES20.glViewport(0, 0, w, h);
                    GLES20.glClearColor(0.15f, 0.15f, 0.15f, 1f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                }
                eglSurface.swapBuffers();
            }
            eglSurface.release();
            eglCore.release();
        }
    }
}
