package com.privono.android.gles;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL surface of an EglCore: a window surface on a Surface or SurfaceTexture, or an off-screen
 * pbuffer of a given size.
 */
public class EglSurface {
    private final EglCore core;
    private EGLSurface surface;
    public final int width, height;

    public EglSurface(EglCore core, Object window, int width, int height) {
        this.core = core;
        this.width = width;
        this.height = height;
        surface = EGL14.eglCreateWindowSurface(core.display, core.config, window, new int[]{EGL14.EGL_NONE}, 0);
        check();
    }

    public EglSurface(EglCore core, int width, int height) {
        this.core = core;
        this.width = width;
        this.height = height;
        surface = EGL14.eglCreatePbufferSurface(core.display, core.config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        check();
    }

    private void check() {
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("EGL surface creation failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void makeCurrent() {
        core.makeCurrent(surface);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(core.display, surface);
    }

    /** Presentation time of the next swapped frame, in nanoseconds (read by MediaCodec). */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(core.display, surface, nsecs);
    }

    public void release() {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(core.display, surface);
        }
        surface = EGL14.EGL_NO_SURFACE;
    }
}
