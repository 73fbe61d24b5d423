package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Looper;

import com.privono.android.gles.Drawable2d;
import com.privono.android.gles.EglCore;
import com.privono.android.gles.EglSurface;
import com.privono.android.gles.OpenGLRenderer;
import com.privono.android.util.AppLibrary;

import java.io.IOException;

/**
 * Draws the preview's scene (camera texture with filter, zoom, flip, overlays and the blurred
 * video background) into the input surface of a VideoEncoderCore, on its own thread. The scene's
 * settings arrive as messages at any time and are kept between recordings.
 */
public class TextureMovieEncoder implements Runnable {
    private static final String TAG = "TextureMovieEncoder";

    public interface Callback {
        void onEncoderCreated();
    }

    public static class EncoderConfig {
        final int width, height, bitRate, frameRate;
        final EGLContext sharedContext;

        public EncoderConfig(int width, int height, int bitRate, int frameRate, EGLContext sharedContext) {
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.frameRate = frameRate;
            this.sharedContext = sharedContext;
        }

        @Override
        public String toString() {
            return "EncoderConfig: " + width + "x" + height + " @" + bitRate + " " + frameRate + "fps";
        }
    }

    private final Object readyFence = new Object();
    private TextureEncoderHandler handler;
    private volatile boolean recording;
    private volatile boolean paused;
    private Callback callback;

    // used on the encoder thread only
    private final OpenGLRenderer renderer = new OpenGLRenderer(OpenGLRenderer.Fuzzy.ENCODER);
    private VideoEncoderCore videoEncoder;
    private EglCore eglCore;
    private EglSurface inputSurface;
    private EncoderConfig config;
    private boolean stagnant;
    private int frameRate = 25;

    public TextureMovieEncoder() {
        renderer.addExternalSourceDrawable(true);
        synchronized (readyFence) {
            new Thread(this, TAG).start();
            while (handler == null) {
                try {
                    readyFence.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (readyFence) {
            handler = new TextureEncoderHandler(this);
            readyFence.notify();
        }
        Looper.loop();
        AppLibrary.log_d(TAG, "Encoder thread exiting");
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public VideoEncoderCore getEncoder() {
        return videoEncoder;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecording(EncoderConfig config) {
        AppLibrary.log_d(TAG, "Encoder: startRecording() " + config);
        recording = true;
        paused = false;
        handler.sendMessage(handler.obtainMessage(0, config));
    }

    public void stopRecording() {
        recording = false;
        handler.sendMessage(handler.obtainMessage(1));
    }

    /** The preview's GL context is going away: nothing is drawn until updateSharedContext. */
    public void notifyPausing() {
        paused = true;
    }

    public void updateSharedContext(EGLContext sharedContext) {
        paused = false;
        handler.sendMessage(handler.obtainMessage(4, sharedContext));
    }

    public void frameAvailable() {
        if (recording && !paused) {
            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    public void setFilter(int filter) {
        handler.sendMessage(handler.obtainMessage(7, filter, 0));
    }

    public void setZoom(float zoom) {
        handler.sendMessage(handler.obtainMessage(8, (int) (zoom * 10000), 0));
    }

    public void setFlipState(boolean flipped) {
        handler.sendMessage(handler.obtainMessage(5, flipped ? 1 : 0, 0));
    }

    /** New bitrate in kbit/s. */
    public void changeEncoder(int bitrateKbps) {
        handler.sendMessage(handler.obtainMessage(9, bitrateKbps, 0));
    }

    public void setPreviewRenderParams(int width, int height) {
        handler.sendMessage(handler.obtainMessage(11, width, height));
    }

    public void setCameraParams(int width, int height) {
        handler.sendMessage(handler.obtainMessage(15, width, height));
    }

    public void resetLifecycle() {
        handler.sendMessage(handler.obtainMessage(12));
    }

    public void updateVideoBackground(Bitmap background) {
        handler.sendMessage(handler.obtainMessage(13, background));
    }

    public void updateVideoBackground(float[] colors) {
        handler.sendMessage(handler.obtainMessage(13, colors));
    }

    public void addDrawable(int layer, Drawable2d drawable) {
        handler.sendMessage(handler.obtainMessage(20, layer, 0, drawable));
    }

    public void removeDrawables(int layer) {
        handler.sendMessage(handler.obtainMessage(21, layer, 0));
    }

    /** Blend of the newest video background over the previous one, 0..1 (sent as 1/10000ths). */
    public void setBlendFactor(float alpha) {
        handler.sendMessage(handler.obtainMessage(31, (int) (alpha * 10000), 0));
    }

    // ---- encoder thread ----

    void handleStartRecording(EncoderConfig config) {
        AppLibrary.log_d(TAG, "handleStartRecording " + config);
        this.config = config;
        frameRate = config.frameRate;
        try {
            videoEncoder = new VideoEncoderCore(config.width, config.height, config.bitRate, config.frameRate);
        } catch (IOException e) {
            AppLibrary.log_e(TAG, "video encoder failed: " + e);
            recording = false;
            return;
        }
        if (callback != null) {
            callback.onEncoderCreated();
        }
        prepareSurface(config.sharedContext);
    }

    private void prepareSurface(EGLContext sharedContext) {
        eglCore = new EglCore(sharedContext, EglCore.FLAG_RECORDABLE);
        inputSurface = new EglSurface(eglCore, videoEncoder.getInputSurface(), config.width, config.height);
        inputSurface.makeCurrent();
        renderer.setRenderParams(config.width, config.height);
    }

    private void releaseSurface() {
        if (eglCore == null) return;
        renderer.releaseGl();
        inputSurface.release();
        eglCore.release();
        inputSurface = null;
        eglCore = null;
    }

    void handleStopRecording() {
        AppLibrary.log_d(TAG, "handleStopRecording");
        if (videoEncoder == null) return;
        videoEncoder.drainEncoder(true);
        releaseSurface();
        videoEncoder.release();
        videoEncoder = null;
        stagnant = false;
    }

    void handleUpdateSharedContext(EGLContext sharedContext) {
        AppLibrary.log_d(TAG, "handleUpdatedSharedContext " + sharedContext);
        if (videoEncoder == null) return;
        releaseSurface();
        prepareSurface(sharedContext);
    }

    void handleFrameAvailable() {
        if (videoEncoder == null || eglCore == null || paused) return;
        videoEncoder.drainEncoder(false);
        synchronized (CameraSurfaceRenderer.renderLock) {
            renderer.drawFrame();
        }
        SurfaceTexture st = OpenGLRenderer.getSurfaceTexture();
        long timestamp = st == null || stagnant ? 0 : st.getTimestamp();
        inputSurface.setPresentationTime(timestamp != 0 ? timestamp : System.nanoTime());
        inputSurface.swapBuffers();
    }

    void handleSetTexture(int textureId) {
        renderer.setExternalSource(textureId, null);
    }

    void handleSetFlip(boolean flipped) {
        renderer.setFlip(flipped);
    }

    void handleSetFilter(int filter) {
        renderer.setExternalTextureFilter(filter, false);
    }

    void handleSetScale(float scale) {
        renderer.setExternalTextureZoom(scale);
    }

    void changeEncoderSettings(int bitrateKbps) {
        if (videoEncoder != null) {
            videoEncoder.setBitrate(bitrateKbps * 1024);
        }
    }

    /** While stagnant (no camera frames, e.g. a camera swap), the last scene is encoded again at the frame rate. */
    void handleSetStagnantFrame(boolean stagnant) {
        this.stagnant = stagnant;
        if (stagnant) {
            handler.post(stagnantFrame);
        }
    }

    private final Runnable stagnantFrame = new Runnable() {
        @Override
        public void run() {
            if (!stagnant || videoEncoder == null) return;
            handleFrameAvailable();
            handler.postDelayed(this, 1000 / Math.max(1, frameRate));
        }
    };

    void handleSetPreviewParams(int width, int height) {
        renderer.setPreviewParams(width, height);
    }

    void handleResetDrawableProperties() {
        renderer.resetLifecycle();
    }

    void handleTransformBitmap(Bitmap background) {
        renderer.setBackground(background);
    }

    void handleTransformBitmap(float[] colors) {
        renderer.setBackgroundColor(colors);
    }

    /** Camera swap in the stream: true covers it with the frame, false fades the frame away. */
    void handleFlipAnimation(Bitmap frame, boolean start) {
        if (start) {
            renderer.fadeOutAnimation(frame);
        } else {
            renderer.fadeInAnimation();
        }
        handleSetStagnantFrame(start);
    }

    void handleUpdateCameraPreviewSize(int width, int height) {
        renderer.setCameraParams(width, height);
    }

    void handleAddDrawable(int layer, Drawable2d drawable) {
        renderer.addDrawable(layer, drawable);
    }

    void handleRemoveDrawable(int layer) {
        renderer.removeDrawables(layer);
    }

    void handleSetBlendFactor(int alpha) {
        renderer.setBlendFactor(alpha / 10000f);
    }
}
