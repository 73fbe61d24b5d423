/*
 * Runs frame capture on a handler thread. Each public method only posts a numbered message, and
 * the CameraCaptureThread handler calls the matching handle method, so the EGL context, renderer
 * and pixel buffer are touched on that one thread only. The capture surface exists only once both
 * prepareCameraCapture and setPreviewRenderParams have arrived, in either order. Bitmaps circulate
 * between the two queues: queue 1 holds free ones for reuse, queue 0 the filled ones handed to the
 * FrameProcessor, and handleResetQueue returns unread ones. Drawing and readback run under
 * CameraSurfaceRenderer.renderLock, which DummySurfaceRenderer also takes while it latches the
 * camera texture.
 */
package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;

import com.privono.android.gles.EglCore;
import com.privono.android.gles.EglSurface;
import com.privono.android.gles.OpenGLRenderer;
import com.privono.android.util.AppLibrary;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Grabs small frames of the camera off screen for the controller (thumbnails, filter previews,
 * the blurred background). Every Nth frame while enabled it draws the camera texture into a
 * pbuffer sharing the preview's objects, reads it into a Bitmap taken from queue 1 and offers it to
 * queue 0 (the scene is drawn upside down, so GL's bottom-up rows read out upright). Swappable
 * surfaces are swapped after each capture. Filter index 0 is the plain camera (processCaptureFrame()); index k > 0 is drawn with
 * preview filter k - 1 (processCaptureFrame(k - 1)).
 */
class CameraCapture {
    private static final String TAG = "CameraCapture";
    private static final int CAPTURE_SIZE = 480; // longer side of a captured frame

    private final FrameProcessor processor;
    private final Handler handler;
    private final LinkedBlockingQueue<Bitmap>[] queues;
    /**
     * Volatile because callers write it and the capture thread reads it in handleFrameAvailable;
     * isCaptureEnabled reads it directly, so it answers at once without a message round trip.
     */
    private volatile boolean captureEnabled;

    // used on the capture thread only
    private EglCore eglCore;
    private EglSurface eglSurface;
    private OpenGLRenderer renderer;
    /**
     * A frame is captured when frameCount reaches a multiple of frequency; filter is the strip
     * index, where 0 is the plain camera.
     */
    private int frequency = 1, frameCount, filter;
    private boolean swappable;
    private int cameraWidth, cameraHeight, previewWidth, previewHeight;
    /**
     * Kept here so that a renderer built later in handlePrepareCameraCapture still gets the zoom.
     */
    private float scale = 1f;
    /**
     * Direct buffer of w * h * 4 RGBA bytes, reallocated whenever a new surface is made.
     */
    private ByteBuffer pixels;

    @SuppressWarnings("unchecked")
    CameraCapture(FrameProcessor processor) {
        this.processor = processor;
        // Index 0 holds filled frames and index 1 free ones; the processor gets the same
        // instances, so both sides share them.
        queues = new LinkedBlockingQueue[]{new LinkedBlockingQueue<Bitmap>(), new LinkedBlockingQueue<Bitmap>()};
        processor.setBitmapQueues(queues);
        handler = new CameraCaptureThread(this, TAG).getHandler();
    }

    public void prepareCameraCapture(EGLContext sharedContext) {
        handler.sendMessage(handler.obtainMessage(1, sharedContext));
    }

    public void frameAvailable(float[] texMatrix, long timestamp) {
        handler.sendEmptyMessage(2);
    }

    public void setFilter(int filter) {
        handler.sendMessage(handler.obtainMessage(7, filter, 0));
    }

    public void setCaptureFrequency(int everyNthFrame) {
        handler.sendMessage(handler.obtainMessage(8, everyNthFrame, 0));
    }

    /**
     * The flag is set here at once, so frames stop before message 11 is handled; the message only
     * resets the frame count on the capture thread.
     */
    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
        handler.sendMessage(handler.obtainMessage(11, enabled ? 1 : 0, 0));
    }

    public boolean isCaptureEnabled() {
        return captureEnabled;
    }

    public void release() {
        handler.sendEmptyMessage(12);
    }

    public void destroy() {
        handler.sendEmptyMessage(13);
    }

    public void setScale(float scale) {
        // The scale travels as an int in ten-thousandths, so 1.25 becomes 12500 and anything finer
        // is truncated.
        handler.sendMessage(handler.obtainMessage(14, (int) (scale * 10000), 0));
    }

    public void setCameraParams(int width, int height) {
        handler.sendMessage(handler.obtainMessage(15, width, height));
    }

    public void setPreviewRenderParams(int width, int height) {
        handler.sendMessage(handler.obtainMessage(21, width, height));
    }

    public void resetBitmapQueue() {
        handler.sendEmptyMessage(22);
    }

    public void setSwappable(boolean swappable) {
        handler.sendMessage(handler.obtainMessage(23, swappable ? 1 : 0, 0));
    }

    // ---- capture thread ----

    void handlePrepareCameraCapture(EGLContext sharedContext) {
        // Releases any previous context first, so preparing twice does not leave the old pbuffer
        // and context behind.
        handleRelease();
        eglCore = new EglCore(sharedContext, 0);
        renderer = new OpenGLRenderer(OpenGLRenderer.Fuzzy.CAPTURE);
        renderer.addExternalSourceDrawable(true);
        // Camera size and zoom may have arrived before the renderer existed, so they are applied
        // now.
        renderer.setCameraParams(cameraWidth, cameraHeight);
        renderer.setExternalTextureZoom(scale);
        resizeSurface();
    }

    /** The pbuffer has the preview's aspect ratio with CAPTURE_SIZE on its longer side. */
    private void resizeSurface() {
        // Returns until both the context and a positive preview size are known; whichever arrives
        // last builds the surface.
        if (eglCore == null || previewWidth <= 0 || previewHeight <= 0) return;
        // With a 1080x1920 portrait preview, w = 480 * 1080 / 1920 = 270 and h = 480; a 1280x720
        // preview gives 480x270.
        int w = previewWidth >= previewHeight ? CAPTURE_SIZE : CAPTURE_SIZE * previewWidth / previewHeight;
        int h = previewWidth >= previewHeight ? CAPTURE_SIZE * previewHeight / previewWidth : CAPTURE_SIZE;
        if (eglSurface != null) {
            // An unchanged size keeps the current surface and pixel buffer.
            if (eglSurface.width == w && eglSurface.height == h) return;
            eglSurface.release();
        }
        eglSurface = new EglSurface(eglCore, w, h);
        // Made current so that the renderer draws into this pbuffer and glReadPixels reads from
        // it.
        eglSurface.makeCurrent();
        renderer.setRenderParams(w, h);
        pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.LITTLE_ENDIAN);
        AppLibrary.log_d(TAG, "capture surface " + w + "x" + h);
    }

    void handleFrameAvailable() {
        if (!captureEnabled || eglSurface == null) return;
        // With a frequency of 3, frames 3, 6, 9 and so on are captured; Math.max turns 0 or a
        // negative value into every frame.
        if (++frameCount % Math.max(1, frequency) != 0) return;
        int w = eglSurface.width, h = eglSurface.height;
        // The filter is copied once, so the drawn filter and the reported one stay the same even
        // if it changes mid-frame.
        int reportedFilter = filter;
        synchronized (CameraSurfaceRenderer.renderLock) {
            renderer.setExternalTextureFilter(reportedFilter > 0 ? reportedFilter - 1 : 0, false);
            renderer.drawFrame();
            pixels.clear();
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
        if (swappable) {
            eglSurface.swapBuffers();
        }
        // A free bitmap is reused; a new one is made when the queue is empty, the surface size has
        // changed, or the bitmap cannot be written.
        Bitmap bitmap = queues[1].poll();
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h || !bitmap.isMutable()) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Rewound so the copy starts at the first pixel byte.
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        // The queue is unbounded, so offer always succeeds and every captured frame is kept until
        // taken.
        queues[0].offer(bitmap);
        if (reportedFilter > 0) {
            processor.processCaptureFrame(reportedFilter - 1);
        } else {
            processor.processCaptureFrame();
        }
    }

    void handleSetCaptureFrequency(int everyNthFrame) {
        frequency = everyNthFrame;
        // Counting restarts, so the first capture after a change comes at the Nth frame.
        frameCount = 0;
    }

    void handleCaptureEnabled(boolean enabled) {
        frameCount = 0;
    }

    void handleSetFilter(int filter) {
        this.filter = filter;
    }

    void handleSetScale(float scale) {
        // Stored even without a renderer, so the next prepare applies it.
        this.scale = scale;
        if (renderer != null) renderer.setExternalTextureZoom(scale);
    }

    void handleSetPreviewParams(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        resizeSurface();
    }

    void handleUpdateCameraPreviewSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        if (renderer != null) renderer.setCameraParams(width, height);
    }

    void handleRelease() {
        if (eglCore == null) return;
        if (eglSurface != null) {
            // The renderer's GL objects are freed while the surface still exists and before the
            // context goes.
            renderer.releaseGl();
            eglSurface.release();
        }
        eglCore.release();
        eglSurface = null;
        eglCore = null;
        renderer = null;
    }

    void handleDestroy() {
        handleRelease();
        queues[0].clear();
        queues[1].clear();
        // Quitting the looper ends the capture thread; messages sent after this are not handled.
        handler.getLooper().quit();
    }

    /** Frames not yet taken by the processor go back for reuse. */
    void handleResetQueue() {
        // Moves every frame still in queue 0 into the free queue.
        queues[0].drainTo(queues[1]);
    }

    void handleSetSwappable(boolean swappable) {
        this.swappable = swappable;
    }
}
