package com.privono.android.gles;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;

import com.privono.android.util.AppLibrary;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The GLES2 scene drawn by the preview, the encoder and the frame capturer: the camera (or video)
 * external texture through a filter with zoom, then layers of bitmap quads (0 blurred video
 * background, 3 overlays/stickers, 4 static logo, 5 camera-swap fade). Instance methods run on
 * the thread that draws the scene.
 */
public class OpenGLRenderer {
    private static final String TAG = "OpenGLRenderer";

    /** What the scene is drawn for. */
    public enum Fuzzy {PREVIEW, ENCODER, CAPTURE}

    private static final int LAYER_BACKGROUND = 0, LAYER_OVERLAY = 3, LAYER_STATIC = 4, LAYER_FADE = 5, LAYERS = 6;
    private static final long FADE_DURATION = 400, FILTER_FADE_DURATION = 300;
    private static final float[] FLIP_Y = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

    // The camera texture: created on the preview's GL thread, latched by DummySurfaceRenderer in
    // a context of the same share group, drawn by every renderer.
    private static SurfaceTexture sSurfaceTexture;
    private static volatile int sTextureId;
    private static final HashMap<Integer, Bitmap> sBitmaps = new HashMap<>();
    private static final ArrayList<Bitmap> sStaticBitmaps = new ArrayList<>();
    private static final ArrayList<Boolean> sStaticCorner = new ArrayList<>();

    private final Fuzzy mode;
    @SuppressWarnings("unchecked")
    private final ArrayList<Drawable2d>[] layers = new ArrayList[LAYERS];
    private TextureProgram externalProgram, bitmapProgram;
    private boolean hasExternalSource, cameraSource;
    private int externalTextureId = -1;
    private SurfaceTexture externalSurfaceTexture;
    private int cameraWidth, cameraHeight, renderWidth, renderHeight, contentWidth, contentHeight;
    private int filter, previousFilter;
    private long filterChangeTime;
    private float zoom = 1f;
    private boolean flip;
    private float blendFactor = 1f;
    private float[] backgroundColor;
    private Drawable2d fadeDrawable;
    private long fadeInStart;
    private final float[] stMatrix = new float[16], texMatrix = new float[16], cropMatrix = new float[16],
            mvp = new float[16], model = new float[16];

    public OpenGLRenderer(Fuzzy mode) {
        this.mode = mode;
        for (int i = 0; i < LAYERS; i++) layers[i] = new ArrayList<>();
        Matrix.setIdentityM(mvp, 0);
    }

    /** Picks up the static bitmaps added since the last frame (not in the capture scene). */
    private void addStaticDrawables() {
        synchronized (sStaticBitmaps) {
            for (int i = layers[LAYER_STATIC].size(); i < sStaticBitmaps.size(); i++) {
                Bitmap b = sStaticBitmaps.get(i);
                Drawable2d d = createBitmapDrawable(b);
                if (sStaticCorner.get(i)) {
                    // a logo in the lower right corner, a fifth of the width
                    d.setScale(0.2f, 0.2f * b.getHeight() / b.getWidth(), 1);
                    d.setTranslate(new float[]{0.75f, -0.85f, 0});
                }
                layers[LAYER_STATIC].add(d);
            }
        }
    }

    // ---- static camera texture and bitmap cache ----

    /** Makes the camera texture and its SurfaceTexture; the texture is left for the latching context to attach. */
    public static SurfaceTexture createSurfaceTexture() {
        int id = TextureProgram.createExternalTexture();
        SurfaceTexture st = new SurfaceTexture(id);
        st.detachFromGLContext();
        sTextureId = 0;
        sSurfaceTexture = st;
        return st;
    }

    public static SurfaceTexture getSurfaceTexture() {
        return sSurfaceTexture;
    }

    /** Called by the latching thread after attaching the SurfaceTexture to textureId in its context. */
    public static void setExternalTextureId(int textureId) {
        sTextureId = textureId;
    }

    public static Bitmap getBitmap(int resId) {
        synchronized (sBitmaps) {
            return sBitmaps.get(resId);
        }
    }

    public static void addBitmap(int resId, Bitmap bitmap) {
        synchronized (sBitmaps) {
            sBitmaps.put(resId, bitmap);
        }
    }

    /** A bitmap every preview and encoder scene made from now on shows on top: in the corner or full frame. */
    public static void addBitmapDrawable(boolean corner, Bitmap bitmap) {
        if (bitmap == null) return;
        synchronized (sStaticBitmaps) {
            for (Bitmap b : sStaticBitmaps) {
                if (b.sameAs(bitmap)) return;
            }
            sStaticBitmaps.add(bitmap);
            sStaticCorner.add(corner);
        }
    }

    public static Drawable2d createBitmapDrawable(Bitmap bitmap) {
        return new Drawable2d(bitmap);
    }

    // ---- scene set-up ----

    /** camera: the shared camera texture, cropped to fill; otherwise a video texture fitted inside. */
    public void addExternalSourceDrawable(boolean camera) {
        hasExternalSource = true;
        cameraSource = camera;
    }

    /** A texture of this renderer's own context instead of the shared camera texture. */
    public void setExternalSource(int textureId, SurfaceTexture surfaceTexture) {
        externalTextureId = textureId;
        externalSurfaceTexture = surfaceTexture;
    }

    public void setCameraParams(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
    }

    public void setRenderParams(int width, int height) {
        renderWidth = width;
        renderHeight = height;
    }

    /** Size of the preview whose view this scene repeats (encoder and capture); defaults to the render size. */
    public void setPreviewParams(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public boolean isRenderParamsInitialized() {
        return renderWidth > 0 && renderHeight > 0;
    }

    public void setExternalTextureFilter(int idx, boolean fuzzy) {
        previousFilter = filter;
        filter = idx < 0 ? 0 : idx;
        // a fuzzy change cross-fades from the previous filter
        filterChangeTime = fuzzy ? SystemClock.uptimeMillis() : 0;
    }

    public void setExternalTextureZoom(float zoom) {
        this.zoom = Math.max(1f, zoom);
    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void resetLifecycle() {
        filter = previousFilter = 0;
        filterChangeTime = 0;
        zoom = 1f;
        removeDrawables(LAYER_OVERLAY);
        removeDrawables(LAYER_FADE);
        fadeDrawable = null;
    }

    public void addDrawable(int layer, Drawable2d drawable) {
        layers[layer].add(drawable);
    }

    public void removeDrawables(int layer) {
        for (Drawable2d d : layers[layer]) d.release();
        layers[layer].clear();
    }

    public void addAnimatableBitmapDrawable(float x, float y, float width, float height, Bitmap bitmap) {
        Drawable2d d = createBitmapDrawable(bitmap);
        d.setTranslate(new float[]{x, y, 0});
        d.setScale(width, height * bitmap.getHeight() / bitmap.getWidth(), 1);
        d.startPopAnimation();
        layers[LAYER_OVERLAY].add(d);
    }

    /** The video background behind the content: the new bitmap blends in over the previous one by the blend factor. */
    public void setBackground(Bitmap bitmap) {
        while (layers[LAYER_BACKGROUND].size() > 1) layers[LAYER_BACKGROUND].remove(0).release();
        if (bitmap == null) {
            removeDrawables(LAYER_BACKGROUND);
        } else {
            layers[LAYER_BACKGROUND].add(createBitmapDrawable(bitmap));
        }
        backgroundColor = null;
    }

    /** A plain colour (r, g, b) behind the content instead of a bitmap. */
    public void setBackgroundColor(float[] rgb) {
        removeDrawables(LAYER_BACKGROUND);
        backgroundColor = rgb;
    }

    public void setBlendFactor(float alpha) {
        blendFactor = alpha;
    }

    /** Camera swap: covers the scene with the given frame at once. */
    public void fadeOutAnimation(Bitmap bitmap) {
        removeDrawables(LAYER_FADE);
        fadeDrawable = createBitmapDrawable(bitmap);
        fadeInStart = 0;
        layers[LAYER_FADE].add(fadeDrawable);
    }

    /** Camera swap done: the covering frame fades away, uncovering the new camera. */
    public void fadeInAnimation() {
        fadeInStart = SystemClock.uptimeMillis();
    }

    public void destroy() {
        for (int i = 0; i < LAYERS; i++) removeDrawables(i);
        releaseGl();
    }

    /** Deletes this scene's GL objects (the current context must be theirs); they are made again on the next draw. */
    public void releaseGl() {
        for (ArrayList<Drawable2d> layer : layers) {
            for (Drawable2d d : layer) d.release();
        }
        if (externalProgram != null) externalProgram.release();
        if (bitmapProgram != null) bitmapProgram.release();
        externalProgram = bitmapProgram = null;
    }

    // ---- drawing ----

    public void drawFrame() {
        if (externalProgram == null) {
            externalProgram = new TextureProgram(true);
            bitmapProgram = new TextureProgram(false);
        }
        if (mode != Fuzzy.CAPTURE) addStaticDrawables();
        int cw = contentWidth > 0 ? contentWidth : renderWidth;
        int ch = contentHeight > 0 ? contentHeight : renderHeight;
        // the content keeps the preview's aspect ratio, fitted inside the render area
        int vw = renderWidth, vh = renderHeight;
        if ((long) cw * renderHeight > (long) ch * renderWidth) vh = renderWidth * ch / cw;
        else vw = renderHeight * cw / ch;

        GLES20.glViewport(0, 0, renderWidth, renderHeight);
        if (backgroundColor != null) GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], 1f);
        else GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        ArrayList<Drawable2d> background = layers[LAYER_BACKGROUND];
        for (int i = 0; i < background.size(); i++) {
            Drawable2d d = background.get(i);
            float alpha = i == background.size() - 1 ? blendFactor : 1f;
            bitmapProgram.draw(mvp, FLIP_Y, d.getTexture(), 0, alpha, 0, 0);
        }

        GLES20.glViewport((renderWidth - vw) / 2, (renderHeight - vh) / 2, vw, vh);
        if (hasExternalSource) drawExternal(vw, vh);
        // the capture scene is the camera alone
        for (int layer = 1; layer < LAYERS && mode != Fuzzy.CAPTURE; layer++) {
            for (Drawable2d d : layers[layer]) {
                float alpha = d.alpha;
                if (d == fadeDrawable && fadeInStart > 0) {
                    alpha = 1f - (SystemClock.uptimeMillis() - fadeInStart) / (float) FADE_DURATION;
                }
                if (alpha > 0f) bitmapProgram.draw(d.getModelMatrix(), FLIP_Y, d.getTexture(), 0, alpha, 0, 0);
            }
        }
        if (fadeDrawable != null && fadeInStart > 0 && SystemClock.uptimeMillis() - fadeInStart > FADE_DURATION) {
            removeDrawables(LAYER_FADE);
            fadeDrawable = null;
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void drawExternal(int vw, int vh) {
        SurfaceTexture st = externalSurfaceTexture != null ? externalSurfaceTexture : sSurfaceTexture;
        int textureId = externalTextureId >= 0 ? externalTextureId : sTextureId;
        if (st == null || textureId <= 0 || cameraWidth <= 0 || cameraHeight <= 0) return;
        st.getTransformMatrix(stMatrix);

        float srcW = cameraWidth, srcH = cameraHeight;
        // camera sizes are in sensor orientation; the SurfaceTexture matrix turns the frame upright
        if (cameraSource && (vw < vh) != (srcW < srcH)) {
            srcW = cameraHeight;
            srcH = cameraWidth;
        }
        float sx = 1f, sy = 1f, modelX = 1f, modelY = 1f;
        float srcAspect = srcW / srcH, viewAspect = vw / (float) vh;
        if (cameraSource) {
            // crop to fill the view
            if (srcAspect > viewAspect) sx = viewAspect / srcAspect;
            else sy = srcAspect / viewAspect;
        } else {
            // fit inside the view
            if (srcAspect > viewAspect) modelY = viewAspect / srcAspect;
            else modelX = srcAspect / viewAspect;
        }
        // the capture reads pixels bottom row first, so it draws upside down
        if (mode == Fuzzy.CAPTURE) modelY = -modelY;
        sx /= zoom;
        sy /= zoom;
        if (flip) sx = -sx;
        Matrix.setIdentityM(cropMatrix, 0);
        Matrix.translateM(cropMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(cropMatrix, 0, sx, sy, 1f);
        Matrix.translateM(cropMatrix, 0, -0.5f, -0.5f, 0f);
        Matrix.multiplyMM(texMatrix, 0, stMatrix, 0, cropMatrix, 0);

        Matrix.setIdentityM(model, 0);
        Matrix.scaleM(model, 0, modelX, modelY, 1f);
        float texelW = 1f / cameraWidth, texelH = 1f / cameraHeight;
        long sinceChange = SystemClock.uptimeMillis() - filterChangeTime;
        if (filterChangeTime > 0 && sinceChange < FILTER_FADE_DURATION && previousFilter != filter) {
            externalProgram.draw(model, texMatrix, textureId, previousFilter, 1f, texelW, texelH);
            externalProgram.draw(model, texMatrix, textureId, filter, sinceChange / (float) FILTER_FADE_DURATION, texelW, texelH);
        } else {
            externalProgram.draw(model, texMatrix, textureId, filter, 1f, texelW, texelH);
        }
    }

    // ---- touch ----

    /** The topmost overlay under a point in GL coordinates (-1..1), or null. */
    public Drawable2d pickDrawable(PointF glPoint) {
        ArrayList<Drawable2d> overlays = layers[LAYER_OVERLAY];
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).contains(glPoint)) return overlays.get(i);
        }
        return null;
    }

    /**
     * The camera focus area (-1000..1000 in sensor orientation) around a tap at view pixel (x, y):
     * undoes the zoom and the crop, then the sensor's rotation when the view is upright.
     */
    public Rect getTransformedFocusRect(int x, int y, int[] weight) {
        if (!isRenderParamsInitialized() || cameraWidth <= 0 || cameraHeight <= 0) return null;
        float nx = x / (float) renderWidth - 0.5f, ny = y / (float) renderHeight - 0.5f;
        boolean rotated = (renderWidth < renderHeight) != (cameraWidth < cameraHeight);
        float srcW = rotated ? cameraHeight : cameraWidth, srcH = rotated ? cameraWidth : cameraHeight;
        float srcAspect = srcW / srcH, viewAspect = renderWidth / (float) renderHeight;
        if (srcAspect > viewAspect) nx *= viewAspect / srcAspect;
        else ny *= srcAspect / viewAspect;
        nx /= zoom;
        ny /= zoom;
        float sensorX = rotated ? ny : nx, sensorY = rotated ? -nx : ny;
        int cx = Math.round(sensorX * 2000), cy = Math.round(sensorY * 2000);
        // the area grows with the weight asked for: 100 units each side at the default weight 500
        int half = Math.max(50, Math.min(300, (weight != null && weight.length > 0 ? weight[0] : 500) / 5));
        cx = Math.max(-1000 + half, Math.min(1000 - half, cx));
        cy = Math.max(-1000 + half, Math.min(1000 - half, cy));
        AppLibrary.log_d(TAG, "focus area at " + cx + "," + cy);
        return new Rect(cx - half, cy - half, cx + half, cy + half);
    }
}
