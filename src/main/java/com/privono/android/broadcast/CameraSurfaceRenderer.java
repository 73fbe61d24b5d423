/*
 * Drives a GLSurfaceView camera preview and feeds the same scene to a movie encoder and, when set,
 * a capture path. Each surface creation builds a fresh OpenGLRenderer and passes its
 * SurfaceTexture to the message handler. Each surface change then replays the stored preview size,
 * filter, zoom and theme overlays. Frames arrive through textureAvailable, which advances the
 * recording state machine, requests a redraw and notifies the encoder and capture. Setters such as
 * setFilter and setZoom update the encoder at once and queue the matching renderer change on the
 * GL thread. setGlSurfaceView, setDummySurfaceRenderer and initContext must run before the
 * callbacks and overlay calls that use them.
 */
package com.privono.android.broadcast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextPaint;
import android.util.Log;

import com.privono.android.R;
import com.privono.android.gles.Drawable2d;
import com.privono.android.gles.OpenGLRenderer;
import com.privono.android.stickers.ChildStickerFragment$ThemeAsset;
import com.privono.android.stickers.ChildStickerFragment$ThemeModel;

import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class CameraSurfaceRenderer implements GLSurfaceView.Renderer, DummySurfaceRenderer.RenderCallback {
    static final String TAG = "CameraSurfaceRenderer";
    CameraCapture cameraCapture;
    GLSurfaceView glSurfaceView;

    /**
     * Values of recordingState; the constructor starts it at -1, which applyRecordingState
     * rejects, so onSurfaceCreated must set one of these before any frame arrives.
     */
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    private CameraMessageHandler messageHandler;
    private TextureMovieEncoder movieEncoder;

    private boolean pendingRestart;
    /**
     * Output size for the encoder; applyRecordingState passes it to EncoderConfig when recording
     * starts.
     */
    int videoWidth = 640, videoHeight = 480;
    /**
     * Camera frame size, -1 while unknown; setCameraPreviewSize ignores negative values, so the -1
     * set here and in onPause blocks pushes of a stale size.
     */
    int cameraWidth, cameraHeight;
    int previewWidth, previewHeight;

    private boolean recording;
    private int cameraState;
    private int recordingState;
    private int displayMode;

    private SurfaceTexture surfaceTexture;
    private boolean captureActive;
    private int pendingFilter;
    private boolean previewSizeSet;
    private int currentFilter;
    private boolean resetRequested;

    /**
     * Defaults that the constructor always overwrites with its bitrate and fps arguments.
     */
    int bitRate = 0x60000, frameRate = 25;

    OpenGLRenderer glRenderer = null;
    private float zoom;

    public CameraSurfaceRenderer(CameraMessageHandler messageHandler,
                                 TextureMovieEncoder movieEncoder,
                                 int videoWidth, int videoHeight, int videoBitrate, int videoFps) {

        this.messageHandler = messageHandler;

        this.movieEncoder = movieEncoder;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        bitRate = videoBitrate;
        frameRate = videoFps;

        cameraState = -1;
        recordingState = -1;
        recording = false;

        pendingFilter = -1;
        previewSizeSet = false;

        cameraHeight = -1;
        cameraWidth = -1;
        currentFilter = -1;

        displayMode = 0;
        resetRequested = false;

        zoom = 1.0f;

        handlerThread = new GenericHandlerThread("CameraSwap");
        backgroundHandler = handlerThread.getHandler();

        pendingRestart = false;
        flipped = false;
    }


    /**
     * Destroys the current renderer and drops the reference, so queued tasks that check glRenderer
     * for null become no-ops until onSurfaceCreated builds a new one.
     */
    void releaseGlRenderer() {
        if (glRenderer != null) {
            glRenderer.destroy();
            glRenderer = null;
        }
    }

    /**
     * Releases the SurfaceTexture and renderer because GLSurfaceView loses its EGL context on
     * pause; onSurfaceCreated recreates both.
     */
    public void onPause() {
        if (movieEncoder != null) {
            movieEncoder.notifyPausing();
        }

        if (surfaceTexture != null) {
            Log.d(TAG, "renderer pausing -- releasing SurfaceTexture");
            surfaceTexture.release();
            surfaceTexture = null;
        }

        releaseGlRenderer();
        cameraHeight = -1;
        cameraWidth = -1;

    }


    /**
     * Takes effect only on the next textureAvailable, where applyRecordingState starts or stops
     * the encoder to match.
     */
    public void setRecording(boolean isRecording) {
        Log.d(TAG, "changeRecordingState: was " + recording + " now " + isRecording);
        recording = isRecording;
    }

    public void updateVideoBackground(Bitmap background) {
        movieEncoder.updateVideoBackground(background);
    }

    public void updateVideoBackground(float[] uvMatrix) {
        movieEncoder.updateVideoBackground(uvMatrix);
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Stores the size before checking it, so a negative call still replaces the old size. The
     * queued task reads the fields when it runs on the GL thread, so a later call that lands first
     * wins.
     */
    public void setCameraPreviewSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        if (cameraWidth >= 0 && cameraHeight >= 0) {
            Log.d(TAG, "setCameraPreviewSize");
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Null until onSurfaceCreated and again after onPause; the task then does
                    // nothing, and onSurfaceChanged pushes the stored size again.
                    if (glRenderer != null) {
                        glRenderer.setCameraParams(cameraWidth, cameraHeight);
                    }
                }
            });

            if (movieEncoder != null) {
                movieEncoder.setCameraParams(cameraWidth, cameraHeight);
            }

            if (cameraCapture != null) {
                cameraCapture.setCameraParams(cameraWidth, cameraHeight);
            }
            previewSizeSet = true;

        } else {
            Log.w(TAG, "Incoming width/height < 0. So returning");
        }

    }

    private boolean flipped;

    /**
     * Requires a non-null movieEncoder; unlike onPause and changeEncoder this path has no null
     * check.
     */
    public void setFlipped(boolean isFlipped) {
        flipped = isFlipped;
        movieEncoder.setFlipState(flipped);
    }



    public void setPendingRestart(boolean pendingRestart) {
        this.pendingRestart = pendingRestart;
    }

    /**
     * Queues the animation and then asks for a redraw so it starts without waiting for the next
     * camera frame; fadeIn only queues and relies on the next frame.
     */
    public void fadeOut(final Bitmap image) {
        Log.d(TAG, "fade out animation request ");
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    Log.d(TAG, "fade Out animation actually start ");
                    glRenderer.fadeOutAnimation(image);
                }
            }
        });
        glSurfaceView.requestRender();

    }

    public void fadeIn() {
        Log.d(TAG, "fade in animation request ");
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    Log.d(TAG, "fade In animation actually start ");
                    glRenderer.fadeInAnimation();
                }
            }
        });
    }

    public void setCameraCapture(CameraCapture capture) {
        cameraCapture = capture;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");

        // If the encoder is still recording and this renderer was already ON, the surface was
        // recreated mid-recording. RESUMED then makes applyRecordingState hand the new EGL context
        // to the encoder instead of starting a second recording.
        recording = movieEncoder.isRecording();
        if (recording && recordingState == RECORDING_ON) {
            Log.d(TAG, "Recording Resumed in Surface Created");
            recordingState = RECORDING_RESUMED;
        } else {
            Log.d(TAG, "Recording Starting from scratch in Surface Created");
            recordingState = RECORDING_OFF;
        }
        // Any old renderer belongs to the previous EGL context, so it is destroyed before a new
        // one is built for the context current here.
        if (glRenderer != null) {
            glRenderer.destroy();
            glRenderer = null;

        }
        glRenderer = new OpenGLRenderer(OpenGLRenderer.Fuzzy.PREVIEW);
        glRenderer.addExternalSourceDrawable(true);


        surfaceTexture = OpenGLRenderer.createSurfaceTexture();
        // The dummy renderer shares the EGL context that is current on the GL thread right now.
        if (dummySurfaceRenderer != null) {
            dummySurfaceRenderer.prepareCameraCapture(EGL14.eglGetCurrentContext());
        }

        // Sends the new SurfaceTexture as message 0 so the handler side can attach the camera to
        // it.
        messageHandler.sendMessage(messageHandler.obtainMessage(0, surfaceTexture));

    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
        // Re-pushes the stored camera size to the new renderer; after onPause the size is -1 and
        // this call only logs a warning.
        setCameraPreviewSize(cameraWidth, cameraHeight);

        setPreviewSize(width, height);

        if (cameraCapture!=null){
            cameraCapture.prepareCameraCapture(EGL14.eglGetCurrentContext());
        }

        // Requires setDummySurfaceRenderer to have run first; onSurfaceCreated checks for null,
        // but this line does not.
        dummySurfaceRenderer.pauseUpdates(false);
        // A reset puts filter 0 and zoom 1 back; otherwise the new renderer gets the stored
        // overlays, filter and zoom, since onSurfaceCreated built it with none of them.
        if (resetRequested) {
            Log.d(TAG, "Resetting renderer properties");
            resetRendererProperties();
            zoom = 1.0f;
            setZoom(zoom);
            resetRequested = false;
        } else {
            clearOverlays();
            setThemeModels(themeModels);
            setFilter(currentFilter, true);
            setZoom(zoom);

        }
    }

    /**
     * Clears drawable slot 3 in both the preview renderer and the encoder; addBitmapOverlay fills
     * the encoder's slot 3.
     */
    private void clearOverlays() {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    glRenderer.removeDrawables(3);
                }
            }
        });
        movieEncoder.removeDrawables(3);
    }

    Runnable requestRenderTask = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "requested rendering");
            glSurfaceView.requestRender();
        }
    };

    /**
     * Runs on the GL thread via reapplyPreview, so eglGetCurrentContext returns the preview's
     * context for the capture path.
     */
    Runnable reapplyTask = new Runnable() {
        @Override
        public void run() {
            setPreviewSize(previewWidth, previewHeight);
            if (cameraCapture != null) {
                cameraCapture.prepareCameraCapture(EGL14.eglGetCurrentContext());
            }
        }
    };

    public void reapplyPreview() {
        glSurfaceView.queueEvent(reapplyTask);
    }

    /**
     * Stores the size in fields that the touch and overlay math divides by. The queued task reads
     * the fields, not the parameters, when it runs.
     */
    private void setPreviewSize(final int width, final int height) {
        previewWidth = width;
        previewHeight = height;

        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    glRenderer.setRenderParams(previewWidth, previewHeight);
                }
            }
        });

        movieEncoder.setPreviewRenderParams(width, height);

        if (cameraCapture != null){
            cameraCapture.setPreviewRenderParams(width,height);
        }

    }

    public void requestReset() {
        resetRequested = true;
    }

    /**
     * Sets currentFilter to 0 without calling setFilter, so the encoder and renderer are reset
     * through their own resetLifecycle calls.
     */
    private void resetRendererProperties() {
        currentFilter = 0;
        movieEncoder.resetLifecycle();
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    glRenderer.resetLifecycle();
                }
            }
        });
    }


    /**
     * Static, so every instance shares one lock held around drawing and the GPU sync below.
     */
    public static Object renderLock = new Object();

    @Override
    public void onDrawFrame(GL10 unused) {

        // glRenderer is built in onSurfaceCreated, which GLSurfaceView calls before any draw;
        // render params are set later by setPreviewSize, so early frames are skipped.
        if (!glRenderer.isRenderParamsInitialized()) {
            Log.d(TAG, "Drawing before incoming texture size set; skipping");

        } else {

            // Sets the encoder blend factor from the elapsed time before each drawn frame.
            updateBlend();

            synchronized (renderLock) {

                glRenderer.drawFrame();

                //Ensures command buffer is empty...
                GLES20.glFinish();

                //Sync calls
                int desiredPixels = 1;

                // The one-pixel read result is never used; the read runs only to block until the
                // frame is done.
                IntBuffer ib = IntBuffer.allocate(desiredPixels);
                unused.glReadPixels(0, 0, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
            }
        }
    }

    /**
     * Called from textureAvailable on the thread with the preview's EGL context current, which
     * startRecording and updateSharedContext take from eglGetCurrentContext. ON and OFF are steady
     * states with no action. Moves go OFF to ON by starting, RESUMED to ON by rebinding, and ON or
     * RESUMED to OFF by stopping.
     */
    private void applyRecordingState() {
        if (recording) {
            switch (recordingState) {
                case RECORDING_OFF:
                    Log.d(TAG, "START recording");
                    movieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(videoWidth, videoHeight, bitRate, frameRate, EGL14.eglGetCurrentContext()));
                    recordingState = RECORDING_ON;
                    break;
                case RECORDING_ON:
                    break;
                case RECORDING_RESUMED:
                    Log.d(TAG, "RESUME recording");
                    movieEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                    // After a resume the encoder's overlays are cleared and rebuilt from the
                    // stored theme models.
                    clearOverlays();
                    setThemeModels(themeModels);
                    recordingState = RECORDING_ON;
                    break;
                // Reached with the initial -1 if a frame arrives before onSurfaceCreated has run.
                default:
                    throw new RuntimeException("unknown status " + recordingState);
            }
        } else {
            switch (recordingState) {
                case RECORDING_ON:
                case RECORDING_RESUMED:
                    Log.d(TAG, "STOP recording");
                    movieEncoder.stopRecording();
                    recordingState = RECORDING_OFF;
                    break;
                case RECORDING_OFF:
                    break;
                default:
                    throw new RuntimeException("unknown status " + recordingState);
            }
        }
    }


    private Context context;

    /**
     * Must run before addDrawableAt or addResourceOverlay, which decode resources through this
     * context. It also registers the overlay logo bitmap with OpenGLRenderer.
     */
    public void initContext(Context context) {
        this.context = context;
        Bitmap bmp = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.overlay_logo);
        OpenGLRenderer.addBitmapDrawable(true, bmp);
    }

    public void addTextOverlay(float x, float y, float width, float height, String text) {
        Bitmap spotBmp = createTextBitmap(text, 50);
        Log.d(TAG, "Created Text bitmap of size : " + spotBmp.getWidth() + " x " + spotBmp.getHeight());

        addBitmapOverlay(x, y, width, height, spotBmp);

    }

    public void addBitmapOverlay(final float x, final float y, final float width, final float height,
                                 final Bitmap bitmap) {

        addBitmapOverlay(x, y, width, height, bitmap, false);

    }

    /**
     * A null bitmap is logged and ignored. The preview gets an animated drawable only when
     * skipAnimation is false, but the encoder always gets a static one in slot 3. Height is
     * rescaled by the bitmap's aspect: width 0.3 and a 200x100 bitmap give 0.3 * 100 / 200 = 0.15.
     */
    public void addBitmapOverlay(final float x, final float y, final float width, final float height,
                                 final Bitmap bitmap,
                                 boolean skipAnimation) {

        if (bitmap == null) {
            Log.e(TAG, "Bitmap to be added is null");
            return;
        }


        if (!skipAnimation) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "finally addding new drawable 1");
                    if (glRenderer != null) {
                        Log.d(TAG, "finally addding new drawable 2");
                        glRenderer.addAnimatableBitmapDrawable(x, y, width, height, bitmap);
                    }
                }
            });
        }

        Drawable2d overlay = OpenGLRenderer.createBitmapDrawable(bitmap);
        overlay.setTranslate(new float[]{x, y, 0});
        float heightScaled = height * bitmap.getHeight() / bitmap.getWidth();
        overlay.setScale(width, heightScaled, 1);
        movieEncoder.addDrawable(3, overlay);
        Log.d(TAG, "Adding overlay drawable at " + x + "x" + y);
    }

    /**
     * Maps view pixels to GL clip space with y flipped. With a 1080x1920 preview, a touch at (540,
     * 0) gives x = 540 / 1080 * 2 - 1 = 0 and y = 1 - 0 = 1.
     */
    public void addDrawableAt(final float touchX, final float touchY, int resourceId) {
        Log.d(TAG, "adding new drawable");
        float x = touchX / previewWidth * 2f - 1f;
        float y = 1f - touchY / previewHeight * 2f;
        // this resource id is rendered as a text overlay
        if (resourceId == R.drawable.text_overlay) {
            addTextOverlay(x, y, 0.3f, 0.3f, "Hi Jordan");
        } else {
            Bitmap tapBitmap;
            // Uses the bitmap cached in OpenGLRenderer if there is one; otherwise it decodes the
            // resource and caches the result for later taps.
            if (OpenGLRenderer.getBitmap(resourceId) == null) {
                tapBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            } else {
                tapBitmap = OpenGLRenderer.getBitmap(resourceId);
            }

            if (OpenGLRenderer.getBitmap(resourceId) == null) {
                OpenGLRenderer.addBitmap(resourceId, tapBitmap);
            }

            addBitmapOverlay(x, y, 0.3f, 0.3f, tapBitmap);
        }
    }

    private ArrayList<ChildStickerFragment$ThemeModel> themeModels;

    /**
     * Also clears all slot 3 overlays when themeModels is null, but then keeps the old list. A
     * landscape preview picks entry 1, so the list needs at least two models then; otherwise it
     * picks entry 0.
     */
    public void setThemeModels(ArrayList<ChildStickerFragment$ThemeModel> themeModels) {
        clearOverlays();
        if (themeModels!=null){
            this.themeModels = themeModels;

            ChildStickerFragment$ThemeModel model;
            if (previewWidth>previewHeight){
                model = themeModels.get(1);
            } else {
                model = themeModels.get(0);
            }

            for(ChildStickerFragment$ThemeAsset asset: model.getAssets()){

                float x = asset.mMarginLeft;
                float y = asset.mMarginTop;

                x = x + asset.mWidth / 2f; // reference co-ordinates corresponds to center of the image
                y = y + asset.mHeight / 2f;

                // usePixels is true, so the margins and sizes are read as fractions of the
                // preview, and skipAnimation keeps these overlays out of the preview's animated
                // drawables.
                addResourceOverlay(x, y, asset.mWidth, asset.mHeight, asset.mResId, true, true);
            }
        }

    }

    public void addResourceOverlay(float x, float y, float width, float height, int bitmapResId) {
        addResourceOverlay(x, y, width, height, bitmapResId, false, false);
    }

    /**
     * Without usePixels, x and y are view pixels and width is divided by previewWidth; with it,
     * 0..1 fractions map to -1..1, so x = 0.25 gives -0.5. Height is set equal to width here, and
     * addBitmapOverlay then applies the bitmap's aspect.
     */
    public void addResourceOverlay(float x, float y, float width, float height, int bitmapResId,
                                   boolean usePixels, boolean skipAnimation) {

        Log.d(TAG, "adding new drawable");
        Bitmap overlayBitmap;

        overlayBitmap = OpenGLRenderer.getBitmap(bitmapResId);

        if (overlayBitmap == null) {
            overlayBitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResId);
        }

        if (OpenGLRenderer.getBitmap(bitmapResId) == null) {
            OpenGLRenderer.addBitmap(bitmapResId, overlayBitmap);
        }

        float oxPos, oyPos;
        float owidth, oheight;

        if (!usePixels) {
            oxPos = x / previewWidth * 2f - 1f;
            oyPos = 1f - y / previewHeight * 2f; // to flip the vertical

            owidth = width / previewWidth;
            oheight = owidth;
        } else {
            oxPos = 2 * x - 1f;
            oyPos = 1f - 2 * y;

            owidth = width;
            oheight = owidth;
        }

        addBitmapOverlay(oxPos, oyPos, owidth, oheight, overlayBitmap, skipAnimation);
    }


    /**
     * Sizes the bitmap to the text bounds, so an empty string gives zero width, which
     * Bitmap.createBitmap rejects. It fills the bitmap with a translucent color, then draws the
     * text centered horizontally with its baseline at the bottom edge.
     */
    private Bitmap createTextBitmap(String customText, int size) {
        Bitmap textBitmap = null;

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.RED);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);

        Rect bounds = new Rect();
        paint.getTextBounds(customText, 0, customText.length(), bounds);
        textBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(textBitmap);
        Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        brush.setStyle(Paint.Style.FILL);
        brush.setColor(Color.argb(50, 20, 20, 0));

        canvas.drawPaint(brush);

        canvas.drawText(customText, 0, customText.length(), bounds.width() / 2,
                bounds.height(), paint);
        return textBitmap;

    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    /**
     * The index is stored so onSurfaceChanged can reapply it to a new renderer; the encoder takes
     * it now, and the preview renderer takes it on the GL thread.
     */
    public void setFilter(final int filterIdx, final boolean fuzzy) {
        currentFilter = filterIdx;

        movieEncoder.setFilter(filterIdx);

        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    glRenderer.setExternalTextureFilter(filterIdx, fuzzy);
                }

            }
        });
    }

    /**
     * A negative index means the filter after the current one: with currentFilter 2, -1 becomes 3.
     * Only the capture path gets it, and currentFilter is not changed.
     */
    public void setCameraFilter(int filterIdx) {
        if (filterIdx < 0) {
            filterIdx = currentFilter + 1;
        }


        if (cameraCapture != null) {
            cameraCapture.setFilter(filterIdx);
        }

    }

    /**
     * The stored zoom is reapplied by onSurfaceChanged after the surface is recreated.
     */
    public void setZoom(final float zoomLevel) {
        zoom = zoomLevel;

        movieEncoder.setZoom(zoomLevel);

        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    glRenderer.setExternalTextureZoom(zoomLevel);
                }

            }
        });
    }

    public void changeEncoder(int bitrateKbps) {
        if (movieEncoder != null) {
            movieEncoder.changeEncoder(bitrateKbps);
        }
    }


    /**
     * Returns null while there is no renderer, before the first surface or after onPause.
     */
    public Rect getTransformedFocusRect(int x, int y, int[] location) {
        return glRenderer == null ? null : glRenderer.getTransformedFocusRect(x, y, location);
    }

    Drawable2d selectedDrawable = null;

    /**
     * Converts a pixel drag to clip-space units without an offset: dx 108 on a 1080-wide preview
     * moves 0.2. The y sign is flipped because screen y grows downward.
     */
    public void moveSelectedDrawable(float dx, float dy) {
        final float glx = 2 * (dx / previewWidth);
        final float gly = -2 * (dy / previewHeight);

        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    if (selectedDrawable != null) {
                        selectedDrawable.translate(glx, gly);
                    }
                }

            }
        });
    }

    /**
     * Looks up the drawable on the GL thread. A miss leaves the previous selection in place, so a
     * later drag still moves it.
     */
    public void pickDrawable(float x, float y) {

        final float glx = 2 * x / previewWidth - 1;
        final float gly = 1 - y / previewHeight * 2;
        Log.d(TAG, "Query drawable at " + glx + " " + gly);
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (glRenderer != null) {
                    Drawable2d drawable2d = glRenderer.pickDrawable(new PointF(glx, gly));
                    if (drawable2d == null) {
                        Log.w(TAG, "No drawable returned");
                    } else {
                        selectedDrawable = drawable2d;
                    }
                }

            }
        });
    }


    private boolean capturing;

    /**
     * Forced to false while no cameraCapture is set, which keeps textureAvailable from calling
     * into a null capture.
     */
    public void setCapturing(boolean isCapture) {
        capturing = isCapture;

        if (cameraCapture == null) {
            capturing = false;
        }

    }

    private DummySurfaceRenderer dummySurfaceRenderer;

    /**
     * Callback from the dummy renderer for each latched frame. The recording state is applied
     * first so a just-started encoder receives this frame's frameAvailable. Capture gets the
     * transform matrix and timestamp of the texture that OpenGLRenderer.getSurfaceTexture returns.
     */
    @Override
    public void textureAvailable() {
        applyRecordingState();
        glSurfaceView.requestRender();

        movieEncoder.frameAvailable();
        if (capturing) {
            // the frame the dummy renderer just latched
            OpenGLRenderer.getSurfaceTexture().getTransformMatrix(frameMatrix);
            frameTimestamp = OpenGLRenderer.getSurfaceTexture().getTimestamp();
            cameraCapture.frameAvailable(frameMatrix, frameTimestamp);
        }
    }

    /**
     * Reused 4x4 matrix buffer, so no array is allocated per frame.
     */
    private float[] frameMatrix = new float[16];
    private long frameTimestamp = 0;

    private int lastValue = 0;

    private long startTimeMillis;

    public void setStartTime(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    private static final double DURATION = StreamingActionControllerKitKat.BACKGROUND_CAPTURE_INTERVAL;

    /**
     * Maps time since setStartTime to a 0..1 blend factor: half of DURATION elapsed gives 0.5, a
     * start time in the future clamps to 0, and anything past DURATION clamps to 1.
     */
    private void updateBlend() {

        double now = System.currentTimeMillis();
        double diff = now - startTimeMillis;
        float ratio = (float) (diff / DURATION);
        float alpha = Math.max(0, Math.min(1, ratio));

        movieEncoder.setBlendFactor(alpha);

    }

    /**
     * Returns false once and clears the flag when a restart was pending, starting a fade-in if
     * capture is set. Otherwise it returns true.
     */
    public boolean consumeRestart() {
        boolean value;
        if (pendingRestart) {
            if (cameraCapture != null) {
                fadeIn();
            }
            captureActive = false;
            pendingRestart = false;
            value = false;
        } else {
            value = true;
        }

        return value;
    }

    public void clearThemeModels() {
        themeModels = null;
    }

    /**
     * Registers this renderer as the dummy renderer's update callback, which is how
     * textureAvailable gets called.
     */
    public void setDummySurfaceRenderer(DummySurfaceRenderer dummySurfaceRenderer) {
        this.dummySurfaceRenderer = dummySurfaceRenderer;
        this.dummySurfaceRenderer.setUpdateCallback(this);
    }

    // Called by the controller and its helper classes.
    public void refresh() {
        glSurfaceView.requestRender();
    }

    /**
     * Inactive means the dummy renderer pauses its updates, so textureAvailable stops firing;
     * onSurfaceChanged always resumes updates.
     */
    public void setActive(boolean active) {
        dummySurfaceRenderer.pauseUpdates(!active);
    }

    public void notifyFrameAvailable() {
        // Frames reach this renderer through textureAvailable(), once the dummy renderer latched them.
    }

    public void setFocusComplete(boolean focusComplete) {
        // a capture that waited for focus goes on with the sharp frames
        if (focusComplete) {
            setCapturing(true);
        }
    }

    public class GenericHandlerThread extends HandlerThread {
        Handler mHandler = null;
        public boolean mIsRunning = false;

        /**
         * Starts the thread before building the handler, because getLooper needs a running thread
         * to return its looper.
         */
        GenericHandlerThread(String nameSuffix) {
            super("GenericHandlerThread" + nameSuffix);
            start();
            mHandler = new Handler(getLooper());
        }

        public Handler getHandler() {
            return mHandler;
        }
    }

    GenericHandlerThread handlerThread;
    private Handler backgroundHandler;
}
