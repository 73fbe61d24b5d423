/*
 * Runs a live camera broadcast on Android. It opens and configures the camera, feeds its preview
 * through a GL renderer into a shared texture encoder, and rebases the encoded audio and video
 * timestamps before sending them to an RTMP muxer and a local recording muxer. Bitmaps from
 * CameraCapture arrive on a producer queue. processCaptureFrame posts a message to a
 * capture-result HandlerThread, which dispatches on the bit flags in the static mCaptureMode to
 * thumbnail, face detection, filter-thumbnail, blurred video-background or restart handling, and
 * then hands each bitmap back on a consumer queue. A linear-acceleration listener integrates a
 * velocity estimate that drives focus mode and capture frequency. Publishing starts and stops on a
 * worker Thread through run(), while RTMP reconnects run on a separate handler thread guarded by
 * its mIsRunning flag.
 */
package com.privono.android.broadcast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.privono.android.ILiveApp;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.signals.BroadCastSignals;
import com.privono.android.stickers.ChildStickerFragment$ThemeModel;
import com.privono.android.stickers.StickerModel;
import com.privono.android.util.AppLibrary;
import com.privono.android.util.BlurBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@TargetApi(18)
public class StreamingActionControllerKitKat extends StreamingActionController implements
        SurfaceTexture.OnFrameAvailableListener, AdapterView.OnItemSelectedListener, RecordingMuxer.Callback, TextureMovieEncoder.Callback, VideoEncoderCore.Callback, FrameProcessor {

    /**
     * Message codes handled by CustomHandlerThread's handler. Codes 1 to 6 carry processed
     * results; any code without a case in that switch is dropped by its default branch.
     */
    public static final int MSG_PROCESS_FRAME = 1;
    public static final int MSG_PROCESS_THUMBNAIL = 2;
    public static final int MSG_PROCESS_GIF = 3;
    public static final int MSG_PROCESS_FILTER = 4;
    public static final int MSG_PROCESS_VIDEO_BACKGROUND = 5;
    public static final int MSG_PROCESS_CURRENT_FRAME = 6;

    /**
     * Sent by the two processCaptureFrame overloads to say a new bitmap waits on the producer
     * queue; the filter variant carries the filter index in arg1.
     */
    public static final int MSG_HANDLE_CAPTURE = 101;
    public static final int MSG_HANDLE_CAPTURE_FILTER = 102;

    /**
     * Single-bit flags that are OR-ed into the static mCaptureMode. Each handler clears its own
     * bit, and when the value reaches CAPTURE_MODE_NONE it calls stopCapture. These are mutable
     * statics, not constants.
     */
    public static int CAPTURE_MODE_NONE = 0x0000;
    public static int CAPTURE_MODE_THUMBNAIL = 0x0001;
    public static int CAPTURE_MODE_GIF = 0x0002;
    public static int CAPTURE_MODE_FACE = 0x0004;
    public static int CAPTURE_MODE_FILTER = 0x0008;
    protected static final String TAG = "StreamingActionControllerKitKat";
    public static int CAPTURE_MODE_BACKGROUND = 0x0010;
    public static int CAPTURE_MODE_CURRENT_FRAME = 0x0020;

    static final int FILTER_NONE = 0;
    static final int FILTER_BLACK_WHITE = 1;
    static final int FILTER_BLUR = 2;
    static final int FILTER_SHARPEN = 3;
    static final int FILTER_EDGE_DETECT = 4;
    static final int FILTER_EMBOSS = 5;

    private static final boolean VERBOSE = false;           // lots of logging

    /**
     * Public flag; nothing in this class reads it.
     */
    public static final boolean LIVE_STREAM = true;
    private static final boolean RECORD_STREAM = true;
    /**
     * Static so that the static getLastRecordedFilepath can report the last recording without an
     * instance. It is set to "" when the recorder errors or the stopped file is missing.
     */
    private static String mLastRecordedFilepath = "";

    /**
     * Read by handleCaptureFrame to decide whether a thumbnail frame goes to the still slot or the
     * moving slot.
     */
    static boolean mMoving = false;
    /**
     * Static and shared by every instance. It is read and written from the capture-result thread,
     * the sensor handler and public callers.
     */
    static int mCaptureMode = CAPTURE_MODE_NONE;
    private static final int AUDIO_MODE_KEYFRAME_INTERVAL = 10;

    /**
     * One encoder shared by all instances; the constructor repoints its callback at the newest
     * controller, and stop() stops its recording directly.
     */
    private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public android.app.Activity mContext;
    CameraCapture mCameraCapturer;
    DummySurfaceRenderer mDummyRenderer;

    /**
     * Null between pauseView and the next prepare/resumeView, so every poster here checks it
     * first.
     */
    Handler mCaptureResultHandler;
    private CustomHandlerThread mCaptureResultHandlerThread;
    private Bitmap mThumbnailStaticBitmap;
    private Bitmap mThumbnailNonStaticBitmap;

    CameraSurfaceRenderer mRenderer;
    private CameraMessageHandler mCameraHandler;

    /**
     * Kept when the texture arrives before the camera is open, so that startCamera can attach it
     * later. It is cleared on pause and on a failed preview start.
     */
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * Running sum of the NAL durations passed to onVideoNal; it serves as the video DTS and as the
     * reference for audio rebasing.
     */
    private long lastSentVideoTS = 0;
    private long lastSentAudioTS = 0;
    /**
     * Set by pauseView while publishing. The first NAL after resume clears it and arms
     * doAudioCheck, and audio frames are dropped while it is set.
     */
    private boolean isCameraPaused = false;

    private boolean doAudioCheck = false;
    private int audioCorrectionCounter = 0;
    /**
     * Audio time to subtract so that audio resumes in step with video after a pause; it grows by
     * one amount per resume.
     */
    public long pausedAudioDuration = 0;

    private int mEncoderWidth;
    private int mEncoderHeight;
    private int mFrameCount;
    private byte[][] mAuxBuffers;

    private RecordingMuxer mRecordingMuxer = null;
    private String mOutputDir = "";
    private boolean recordingStarted = false;
    /**
     * Stays false until the recorder has started and an IDR NAL arrives, so that the recorded file
     * opens on a key frame.
     */
    private boolean sendFramesToRecorder = false;

    private MediaActionSound mSound = null;
    private int videoBitrate = 0;
    private CameraHandlerThread mHandlerThread = null;
    private CameraHandlerThread mSensorThread = null;
    /**
     * Offset between the audio clock and the video timeline. It is measured once from the first
     * audio frame that follows video output, and 0 means not yet measured.
     */
    public long AudioStartTimestampDelta = 0;
    private long tempPauseVideoTS = 0;
    private int rtmpErrorCounter = 0;
    private boolean isError = false;
    CameraHandlerThread mRtmpMuxerAsyncStartStopThread = null;
    /**
     * Reset to null by stop().
     */
    byte[] smallestFoundType1NAL = null;

    private int mAudioModeKeyframeCounter = 0;

    private byte[] lastSentType5NAL = null;

    /**
     * Counts bitrate drops since the last increase; onRtmpIncreaseBitrate uses it to shrink the
     * step sizes and the upper cap.
     */
    private int bitrateReductionsConsecutiveCounter = 0;
    private boolean continueWithoutBitrateChecks = false;
    /**
     * Upper cap for adaptive bitrate, in the units of mSettings.videoBitRate. It drops by 15 per
     * run of two or more reductions, never below 350, and resetStreamingCutoffs restores 450.
     */
    private int THRESHOLD_HIGHEST_VIDEO_BITRATE = 450;
    private final int THRESHOLD_LOWEST_VIDEO_BITRATE = 150;
    private int BITRATE_DROP_PER_CYCLE = 40;
    private int BITRATE_INCREASE_PER_CYCLE = 25;

    private BackgroundMusicPlayer mMusicPlayer = null;
    private int tempMusicStartPosition = 2000;
    private int tempMusicStopPosition = 2 * 60 * 1000;
    private String tempMusicFile = "file:///storage/sdcard1/Music/Test.mp3";
    private String tempMusicFile1 = "file:///storage/sdcard1/Music/Test1.mp3";
    /**
     * Gates tap-to-focus and the accelerometer-driven focus. It is true from the field initializer
     * until stopCamera clears it.
     */
    private boolean mSmartFocusMode = true;

    Sensor mAcceleroSensor;
    private SensorManager mSensorManager;
    AutoFocusRetryCallback mCameraFocusCallback;

    /**
     * Reset to 1 on every startCamera and on each camera change.
     */
    float mZoomLevel = 1.0f;
    /**
     * In milliseconds. It is the minimum gap between focus evaluations and, multiplied by 1000,
     * the sensor sampling period in microseconds.
     */
    private int SENSOR_UPDATE_INTERVAL = 150;
    /**
     * Per-axis working arrays. mRawVel holds each event's acceleration×dt increment, and mVel is
     * the running sum used as a velocity estimate.
     */
    float[] mLinearAcceleration = new float[3];
    float[] gravity = new float[]{0f, 0f, 0f};
    float[] velGravity = new float[]{0f, 0f, 0f};
    float[] mVel = new float[]{0f, 0f, 0f};
    float[] mRawVel = new float[]{0f, 0f, 0f};
    long mPrevTimeStamp, mCurrTimeStamp;
    private SensorEventListener mSensorEventListener;
    /**
     * Thresholds compared with the root-mean-square of mVel. At or above the high threshold the
     * integration resets; between the low and high thresholds a refocus runs.
     */
    float DEFAULT_VEL_HIGH_THRESHOLD = 40;
    float DEFAULT_VEL_SUPERHIGH_THRESHOLD = 55;
    volatile float VEL_HIGH_THRESHOLD = DEFAULT_VEL_HIGH_THRESHOLD;
    float VEL_LOW_THRESHOLD = 10;
    /**
     * Time of the last focus evaluation; mSmoothFocusRunnable acts only once
     * SENSOR_UPDATE_INTERVAL has passed since it.
     */
    long mLastCameraFocusTime = 0;
    private boolean mVideoBackgroundEnabled = false;
    int[] focusIntensity = new int[]{500};
    long FOCUS_INTERVAL = 3000;

    /**
     * Posted to the sensor handler after every sensor event. It runs only while a capturer and
     * capture handler exist, no filter capture is active and the camera isn't paused; otherwise it
     * removes its own pending posts. It picks capture frequency and focus behaviour from the
     * integrated velocity.
     */
    Runnable mSmoothFocusRunnable = new Runnable() {

        @Override
        public void run() {

            if (mCameraCapturer != null && mCaptureResultHandler != null && ((mCaptureMode & CAPTURE_MODE_FILTER) == 0) && !isCameraPaused) {

                final long currentTime = System.currentTimeMillis();
                final long diff = currentTime - mLastCameraFocusTime;
                if (diff >= SENSOR_UPDATE_INTERVAL) {

                    float[] tempVel = new float[3];

                    double Xsqr = mRawVel[0] * mRawVel[0];
                    double Ysqr = mRawVel[1] * mRawVel[1];
                    double Zsqr = mRawVel[2] * mRawVel[2];
                    // Root-mean-square of this event's per-axis increment. For example, raw (0.06,
                    // 0, 0) gives sqrt(0.0036/3) ≈ 0.035, which is below 0.06 and counts as nearly
                    // still.
                    float avgVel = (float) Math.sqrt((Xsqr + Ysqr + Zsqr) / 3);
                    if (avgVel < 0.06) {
                        // When nearly still, each velocity component decays to 55% (v − 0.45v),
                        // for example 20 → 11 → 6.05. The frequency call runs once per axis, so
                        // the call for index 2 is the one left in effect.
                        for (byte index = 0; index < 3; index++) {
                            mVel[index] -= tempVel[index];
                            mVel[index] -= 0.45 * (mVel[index]);

                            if (mVel[index] <= VEL_LOW_THRESHOLD && mVel[index] >= -VEL_LOW_THRESHOLD) {
                                mCameraCapturer.setCaptureFrequency(10);
                            } else {
                                mCameraCapturer.setCaptureFrequency(2);
                            }
                        }
                    }

                    final double velXSqr = mVel[0] * mVel[0];
                    final double velYSqr = mVel[1] * mVel[1];
                    final double velZSqr = mVel[2] * mVel[2];

                    // RMS of the integrated velocity. For example, mVel (30, 30, 30) gives 30,
                    // which lies between the low threshold 10 and the high threshold 40 and so
                    // takes the refocus branch.
                    float vel = (float) Math.sqrt((velXSqr + velYSqr + velZSqr) / 3);
                    if (VERBOSE)
                        Log.d(TAG, "displacement1 : " + mVel[0] + " :" + mVel[1]
                                + " :" + mVel[2] + "  :" + vel);

                    // A sharp move resets the integration: the listener is unregistered and
                    // re-registered 120 ms later on a fresh sensor thread (the old one quits),
                    // velocity is zeroed, and the capture frequency is restored to 10 after 150 ms.
                    if (vel >= VEL_HIGH_THRESHOLD) {

                        stopListeningSensors();
                        mSensorThread.quitSafely();
                        mSensorThread = null;
                        mSensorThread = new CameraHandlerThread();
                        mSensorHandler = mSensorThread.getHandler();
                        mSensorHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startListeningSensors();
                            }
                        }, 120);

                        // Zeroing vel and mVel means the next evaluation starts from rest rather
                        // than from the spike that triggered the reset.
                        vel = 0;
                        for (byte index = 0; index < 3; index++)
                            mVel[index] = 0;

                        mSensorHandler.removeCallbacks(mSmoothFocusRunnable);
                        mSensorHandler.removeCallbacks(mSharpOnceFocusRunnable);

                        mCaptureResultHandler.postDelayed(new Runnable() {
                            public void run() {
                                mCameraCapturer.setCaptureFrequency(10);
                            }
                        }, 150);

                    } else if (vel >= VEL_LOW_THRESHOLD && vel <= VEL_HIGH_THRESHOLD && mCurrentCaptureFilter == 0) {

                        if (VERBOSE)
                            Log.d(TAG, "Repeated smooth focus");

                        mLastCameraFocusTime = System.currentTimeMillis();

                        // Only even camera ids lower the capture rate, switch to fixed focus, turn
                        // any flash off and recheck after 3 s. The autoFocus call below runs for
                        // every id that reaches this branch.
                        if (mSettings.getCameraId() % 2 == 0) {

                            mCameraCapturer.setCaptureFrequency(2);
                            Camera.Parameters param = camera.getParameters();
                            if (!"fixed".equals(param.getFocusMode())) {

                                param.setFocusMode("fixed");
                                camera.setParameters(param);
                            }

                            if (NewBroadCastPage.flashmode) {
                                param.setFlashMode("off");
                                camera.setParameters(param);
                            }

                            mSensorHandler.removeCallbacks(mSmoothFocusRunnable);
                            mSensorHandler.removeCallbacks(mSharpOnceFocusRunnable);
                            mSensorHandler.postDelayed(mSmoothFocusRunnable, 3000);
                        }
                        Log.e(TAG, "AutoFocus started");

                        camera.autoFocus(mCameraFocusCallback);
                    }

                    // Both timestamps are set to now, so the next onSensorChanged measures dt from
                    // this evaluation rather than from the previous event.
                    mCurrTimeStamp = System.nanoTime();
                    mPrevTimeStamp = mCurrTimeStamp;
                    mLastCameraFocusTime = System.currentTimeMillis();
                    if (VERBOSE)
                        Log.d(TAG, "displacement : " + mVel[0] + " :" + mVel[1]
                                + " :" + mVel[2] + "  :" + vel);
                }

            } else {
                // Conditions not met: pending runs of this runnable are dropped until the next
                // sensor event posts a new one.
                mSensorHandler.removeCallbacks(mSmoothFocusRunnable);
            }
        }
    };

    /**
     * Hands the captured frame over to the capture result thread
     */
    @Override
    public void processCaptureFrame() {
        // The handler is null after pauseView, so frames signalled while paused are left on the
        // producer queue.
        if (mCaptureResultHandler != null)
            mCaptureResultHandler.sendMessage(mCaptureResultHandler
                    .obtainMessage(MSG_HANDLE_CAPTURE));
    }

    /**
     * Hands the frame captured for the given filter over to the capture result thread
     */
    @Override
    public void processCaptureFrame(int currentCaptureFilter) {
        // The filter index travels in arg1 and is read back by handleCaptureFrame(int).
        if (mCaptureResultHandler != null)
            mCaptureResultHandler.sendMessage(mCaptureResultHandler
                    .obtainMessage(MSG_HANDLE_CAPTURE_FILTER, currentCaptureFilter, 0));
    }

    public static long BACKGROUND_CAPTURE_INTERVAL = 3500;
    /**
     * Runs on the capture-result thread and takes one bitmap from the producer queue. A
     * current-frame request takes priority and returns early; then come the thumbnail copy, the
     * GIF and background one-shots, and finally face detection or a hand-back to the consumer
     * queue. The handlers that clear the last bit call stopCapture.
     */
    public void handleCaptureFrame() {

        Log.d(TAG, "capture mode is " + mCaptureMode);
        Bitmap bitmap = mCapturedBitmapProducerQueue.poll();
        Log.d(TAG, "Camera Capture callback processCaptureFrame with bitmap " + bitmap);
        if (bitmap == null)
            Log.e(TAG, "processCaptureFrame bitmap captured is null");
        else {

            boolean moving = mMoving;
            // One-shot: the bit is cleared before blurring so that a second frame cannot trigger
            // another restart. The MSG_PROCESS_CURRENT_FRAME handler ignores the bitmap and runs
            // restartController.
            if ((mCaptureMode & CAPTURE_MODE_CURRENT_FRAME) > 0) {
                mCaptureMode &= ~CAPTURE_MODE_CURRENT_FRAME;
                if (mCaptureResultHandler != null) {
                    Bitmap blurredFrame = BlurBuilder.blur(mContext, bitmap, 0.5f, 24.0f);
                    mCaptureResultHandler.sendMessage(mCaptureResultHandler.
                            obtainMessage(MSG_PROCESS_CURRENT_FRAME, blurredFrame));
                    if (!mCapturedBitmapConsumerQueue.offer(bitmap))
                        Log.d(TAG, "Failed to add bitmap to queue");
                    return;
                }
            }

            // Only the first frame of each kind is kept. It is copied because the original bitmap
            // is handed back through the consumer queue.
            if ((mCaptureMode & CAPTURE_MODE_THUMBNAIL) > 0) {

                if (moving) {
                    if (mThumbnailNonStaticBitmap == null) {
                        mThumbnailNonStaticBitmap = bitmap.copy(bitmap.getConfig(), false);
                    }
                }

                if (!moving) {
                    if (mThumbnailStaticBitmap == null) {
                        mThumbnailStaticBitmap = bitmap.copy(bitmap.getConfig(), false);
                    }
                }

            }

            if ((mCaptureMode & CAPTURE_MODE_GIF) > 0) {

                if (mCaptureResultHandler != null)
                    mCaptureResultHandler.sendMessage(mCaptureResultHandler
                            .obtainMessage(MSG_PROCESS_GIF, bitmap));
                mCaptureMode &= ~CAPTURE_MODE_GIF;
                if (mCaptureMode == CAPTURE_MODE_NONE) {
                    stopCapture();
                }
            }

            // One-shot: the frame is blurred with arguments 0.5 and 16, and the result goes to the
            // renderer as the video background through MSG_PROCESS_VIDEO_BACKGROUND.
            if ((mCaptureMode & CAPTURE_MODE_BACKGROUND) > 0) {

                Log.d(TAG, "Processing capture mode frame for video background");
                if (mCaptureResultHandler != null) {
                    Bitmap blurredBackground = BlurBuilder.blur(mContext, bitmap, 0.5f, 16.0f);
                    if (blurredBackground != null && mCaptureResultHandler != null)
                        mCaptureResultHandler.sendMessage(mCaptureResultHandler.
                                obtainMessage(MSG_PROCESS_VIDEO_BACKGROUND, 0, 0, blurredBackground));
                }
                mCaptureMode &= ~CAPTURE_MODE_BACKGROUND;
                if (mCaptureMode == CAPTURE_MODE_NONE) {
                    stopCapture();
                }
            }

            // While face or thumbnail capture is on, frames go to the face detector through
            // MSG_PROCESS_FRAME, whose handler returns them to the queue. Once a face thumbnail
            // exists, thumbnail-only frames skip detection and return at once.
            if ((mCaptureMode & (CAPTURE_MODE_FACE | CAPTURE_MODE_THUMBNAIL)) > 0) {
                if ((mCaptureMode & CAPTURE_MODE_THUMBNAIL) > 0 && mThumbnailFaceBitmap != null) {
                    if (!mCapturedBitmapConsumerQueue.offer(bitmap))
                        Log.d(TAG, "Failed to add bitmap to queue");
                } else
                    if (mCaptureResultHandler != null)
                    mCaptureResultHandler.sendMessage(mCaptureResultHandler.obtainMessage(MSG_PROCESS_FRAME, bitmap));
            } else {
                if (!mCapturedBitmapConsumerQueue.offer(bitmap))
                    Log.d(TAG, "Failed to add bitmap to queue");
            }
        }
    }

    /**
     * Filter index reported by the latest filter-capture frame; mSmoothFocusRunnable only
     * refocuses while it is 0.
     */
    int mCurrentCaptureFilter;
    /**
     * Steps the capturer through filter thumbnails one frame at a time. Indices above 8 are logged
     * and their frame stays on the producer queue. After index n the capturer is set to n + 2 (for
     * example 3 → 5), and at 8 or above the cycle ends with the FILTER bit cleared and filter 0.
     */
    public void handleCaptureFrame(int currentCaptureFilter) {

        mCurrentCaptureFilter = currentCaptureFilter;
        if (currentCaptureFilter > 8) {
            Log.w(TAG, "Frame received for filter out of bounds tag " + currentCaptureFilter);
        } else {
            Bitmap bitmap = mCapturedBitmapProducerQueue.poll();

            if (bitmap == null) {
                Log.e(TAG, "processCaptureFrame bitmap captured is null");
            } else {

                if ((mCaptureMode & CAPTURE_MODE_CURRENT_FRAME) > 0) {
                    mCaptureMode &= ~CAPTURE_MODE_CURRENT_FRAME;
                    if (mCaptureResultHandler != null) {
                        Bitmap blurredFrame = BlurBuilder.blur(mContext, bitmap, 0.5f, 24.0f);
                        mCaptureResultHandler.sendMessage(mCaptureResultHandler.
                                obtainMessage(MSG_PROCESS_CURRENT_FRAME, blurredFrame));
                        if (!mCapturedBitmapConsumerQueue.offer(bitmap))
                            Log.d(TAG, "Failed to add bitmap to queue");
                        return;
                    }
                }

                // Copied before the bitmap goes back to the consumer queue, so the filter
                // thumbnail message, the GIF and the background blur use their own pixels.
                final Bitmap original = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                mCapturedBitmapConsumerQueue.offer(bitmap);

                if ((mCaptureMode & CAPTURE_MODE_GIF) > 0) {

                    if (mCaptureResultHandler != null)
                        mCaptureResultHandler.sendMessage(mCaptureResultHandler
                                .obtainMessage(MSG_PROCESS_GIF, original));
                    mCaptureMode &= ~CAPTURE_MODE_GIF;
                    if (mCaptureMode == CAPTURE_MODE_NONE) {
                        stopCapture();
                    }
                }

                if ((mCaptureMode & CAPTURE_MODE_BACKGROUND) > 0) {

                    if (mCaptureResultHandler != null) {
                        Bitmap blurredBackground = BlurBuilder.blur(mContext, original, 0.5f, 16.0f);
                        if (blurredBackground != null && mCaptureResultHandler != null)
                            mCaptureResultHandler.sendMessage(mCaptureResultHandler.
                                    obtainMessage(MSG_PROCESS_VIDEO_BACKGROUND, 0, 0, blurredBackground));
                    }

                    mCaptureMode &= ~CAPTURE_MODE_BACKGROUND;
                    if (mCaptureMode == CAPTURE_MODE_NONE) {
                        stopCapture();
                    }
                }

                if (mCaptureResultHandler != null) {
                    // The filter index goes in arg1 so that handleProcessFilterImage can tell
                    // NewBroadCastPage which thumbnail slot the copy belongs to.
                    Message msg = mCaptureResultHandler.obtainMessage(MSG_PROCESS_FILTER, currentCaptureFilter, 0, original);
                    mCaptureResultHandler.sendMessage(msg);

                }

                if (currentCaptureFilter >= 8) {
                    mCaptureMode &= ~CAPTURE_MODE_FILTER;
                    if (mCaptureMode == CAPTURE_MODE_NONE) {
                        stopCapture();
                    }
                    mCameraCapturer.setFilter(0);
                } else {
                    mCameraCapturer.setFilter(currentCaptureFilter + 1 + 1);
                }

            }
        }
    }

    /**
     * Builds the whole pipeline. Settings load first because the encoder size and camera id come
     * from them. Camera properties are either probed by briefly opening the configured camera or
     * read from preferences for ids 0–2, and camera 0's values then seed mCameraPreviewFrameRate
     * before the renderer is built. The capture and sensor threads start here.
     */
    public StreamingActionControllerKitKat(Activity context, PreviewLayout layout, TextView textMessage, GLSurfaceView preview) {
        // save the objects
        mContext = context;
        publishing = false;
        this.layout = layout;
        this.textMessage = textMessage;
        this.preview = preview;

        mSound = new MediaActionSound();

        preferences = context.getSharedPreferences("broadcast_setting_object", Context.MODE_PRIVATE);
        editor = preferences.edit();
        BroadCastSettings.initialize(context);

        // Every controller starts at medium quality; setStreamKey or a restart signal may replace
        // mSettings later.
        mSettings = BroadCastSettings.MEDIUM_QUALITY;
        mCameraHandler = new CameraMessageHandler(this);
        sVideoEncoder.setCallback(this);

        setupOutputDirectoryForRecordedFile();

        // get the encoder size for recording
        String[] encoderSize = mSettings.getDefaultEncoderSize().split("x");
        // The encoder size is stored as "WxH", so "640x480" gives 640 and 480. A malformed value
        // throws NumberFormatException out of the constructor.
        mEncoderWidth = Integer.parseInt(encoderSize[0]);
        mEncoderHeight = Integer.parseInt(encoderSize[1]);

        mCameraProperties = new SparseArray<>(3);
        // Only camera 0's preview width key is checked. When it is absent, the configured camera
        // is opened once to probe its sizes, stored, and released.
        if (!preferences.contains(SharedPreferencesIdentity + "PreviewWidth" + 0)) {

            AppLibrary.log_i("Camera", "Camera opening....");
            try {
                int cameraId = mSettings.getCameraId();
                Camera tempCamera = Camera.open(cameraId);
                if (tempCamera != null) {

                    if (initCameraProperties(tempCamera, cameraId))
                        storeCameraPropertiesToSharedPreferences(cameraId);

                    tempCamera.stopPreview();
                    tempCamera.release();
                }
            } catch (Exception e) {
                AppLibrary.log_i("Camera", "Failed to open Camera");
                e.printStackTrace();
            }
        } else {

            AppLibrary.log_i("Camera", "Camera sizes from preferences....");
            for (int cameraId = 0; cameraId < 3; cameraId++) {
                StreamingActionController.CameraProperties cp = getCameraPropertiesFromSharedPreferences(cameraId, false);
                if (cp != null) {
                    Log.d(TAG, "Properties for camera " + cameraId + " retrieved from Shared preferences");
                    mCameraProperties.put(cameraId, cp);
                }
            }
        }

        // Without camera 0's properties, the preview frame rate passed to the renderer keeps its
        // existing value.
        if (mCameraProperties != null && mCameraProperties.get(0) != null) {
            this.queryCameraProperties(0);
        }

        preview.setEGLContextClientVersion(2);
        // create the renderer and bind it to the surface
        mRenderer = new CameraSurfaceRenderer(mCameraHandler, sVideoEncoder, mEncoderWidth, mEncoderHeight, (mSettings.videoBitRate * 1024), mCameraPreviewFrameRate);
        mRenderer.setGlSurfaceView(this.preview);
        mRenderer.initContext(this.mContext);

        preview.setRenderer(mRenderer);
        preview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mCameraCapturer = new CameraCapture(this);

        mCameraCapturer.setSwappable(Build.VERSION.SDK_INT <= 22);
        mDummyRenderer = new DummySurfaceRenderer();

        mCaptureResultHandlerThread = new CustomHandlerThread("CaptureResultHandlerThread");
        mCaptureResultHandler = mCaptureResultHandlerThread.getHandler();

        mRenderer.setCameraCapture(mCameraCapturer);
        mRenderer.setDummySurfaceRenderer(mDummyRenderer);
        mCurrentCaptureFilter = 0;

        mSensorThread = new CameraHandlerThread();
        // The sensor thread runs at minimum priority; mSmoothFocusRunnable and
        // mSharpOnceFocusRunnable execute on it.
        mSensorThread.setPriority(Thread.MIN_PRIORITY);
        mSensorHandler = mSensorThread.getHandler();

        mGestureDetector = new GestureDetector(mContext,
                new TapFocusListener(this));
        mScaleDetector = new ScaleGestureDetector(mContext,
                new PinchZoomListener(this));

        // The listener always returns true, so the view consumes every touch, even though
        // handleOnTouch returns false.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                handleOnTouch(event);
                return true;
            }
        });

        // mSmartFocusMode is still true from its initializer here, so the sensor manager and
        // listener are always set up.
        if (mSmartFocusMode)
            initiateSensors();

        layout.setTag(BroadCastSettings.aspectRatio);
        mVisionFeaturesEnabled = true;
    }

    /**
     * Swaps channels 0 and 2 and keeps 1 and 3, so [b, g, r, a] becomes [r, g, b, a].
     */
    float[] convertBGRAtoRGBA(float[] BGRA) {
        float[] RGBA = new float[] { 0, 0, 0, 0 };
        for (int i = 0; i < 3; i++)
            RGBA[i] = BGRA[2 - i];
        RGBA[3] = BGRA[3];
        return RGBA;
    }

    /**
     * Averages each byte lane over all pixels and scales to 0–1, lowest byte first. Android ARGB
     * ints therefore come out as B, G, R, A; for example 0xFF336699 gives 0.6, 0.4, 0.2, 1.0.
     * Integer division truncates before the /255, and an empty array makes the division throw
     * ArithmeticException.
     */
    float[] getAvgColor(int[] pixels) {
        long[] sum = new long[] { 0, 0, 0, 0 };
        float[] res = new float[] { 0, 0, 0, 0 };

        // preprocess, get sum of all desired elements
        for (int p = 0; p < pixels.length; p++) {
            for (int rgba = 0; rgba < 4; rgba++) {
                sum[rgba] += (pixels[p] >> (rgba * 8)) & 0x000000FF;
            }
        }

        // calculate averages for each argument
        for (int a = 0; a < 4; a++) {
            sum[a] /= pixels.length;
        }

        // copy the result to return
        for (int r = 0; r < 4; r++) {
            res[r] = sum[r];
            res[r] /= 255.0f;
        }

        return res;
    }

    private float[] extractColors(Bitmap bmp) {

        Matrix m = new Matrix();
        m.setScale(1.0f / 4.0f, 1.0f / 4.0f);
        Bitmap out = Bitmap.createBitmap(bmp,
                0,
                0,
                bmp.getWidth(),
                bmp.getHeight() / 2,
                m,
                false);
        float colors[] = new float[4 * 4];

        // for upper half
        int[] halfPixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(halfPixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());

        float[] halfColor = convertBGRAtoRGBA(getAvgColor(halfPixels));
        for (int i = 2; i < 4; i++)
            for (int j = 0; j < 4; j++)
                colors[j + (i * 4)] = halfColor[j];

        // for lower half
        out = Bitmap.createBitmap(bmp,
                0,
                bmp.getHeight() / 2,
                bmp.getWidth(),
                bmp.getHeight() / 2,
                m,
                false);
        halfPixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(halfPixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());

        halfColor = convertBGRAtoRGBA(getAvgColor(halfPixels));
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 4; j++)
                colors[j + (i * 4)] = halfColor[j];

        return colors;
    }

    private LinkedBlockingQueue<Bitmap> mCapturedBitmapProducerQueue;
    LinkedBlockingQueue<Bitmap> mCapturedBitmapConsumerQueue;

    /**
     * Must run before the first captured frame, because handleCaptureFrame polls the producer
     * queue without a null check.
     */
    @Override
    public void setBitmapQueues(LinkedBlockingQueue<Bitmap>[] queues) {

        mCapturedBitmapProducerQueue = queues[0]; // frames delivered by the capturer
        mCapturedBitmapConsumerQueue = queues[1]; // frames handed back after processing
    }

    /**
     * Both swap-animation hooks restart the renderer's background animation clock before passing
     * the new frame or colours.
     */
    final void playCameraSwapAnimation(final Bitmap frame) {
        handleProcessVideoBackground(frame);
    }

    final void transformBitmap(final float[] colors) {
        handleProcessVideoBackground(colors);
    }

    final void stopCameraSwapAnimation(final Bitmap frame) {

        mRenderer.fadeOut(frame);
    }

    /**
     * Switches to auto focus, with torch when flash is supported, and restores capture frequency
     * 10 before one autofocus pass. Parameters are written only when the mode actually changes.
     * autoFocus throws when the preview isn't running, so the call is wrapped.
     */
    Runnable mSharpOnceFocusRunnable = new Runnable() {

        @Override
        public void run() {
            if (camera == null)
                return;

            mCameraCapturer.setCaptureFrequency(10);
            Camera.Parameters param = camera.getParameters();
            if (!"auto".equals(param.getFocusMode())) {

                param.setFocusMode("auto");
                if (NewBroadCastPage.flashmode) {
                    param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(param);
            }

            Log.e(TAG, "AutoFocus started");
            try {
                camera.autoFocus(mCameraFocusCallback);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to autofocus");
            }
        }
    };

    /**
     * The bitmap is kept in mPotentialFaceBitmap for the face callback. After a successful
     * hand-off to the detector it is not returned here; when the detector is missing, released or
     * throws, it goes straight back to the consumer queue.
     */
    final void handleProcessFrame(final Bitmap bitmap) {

        if (mFaceDetector != null) {
            mPotentialFaceBitmap = bitmap;
            if (mFaceDetector.isOperational()) {
                Log.d(TAG, "onPreviewFrame :: sending to Face Detector");
                try {
                    mFaceDetector.receiveFrame(new com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build());
                } catch (Exception e) {
                    mCapturedBitmapConsumerQueue.offer(bitmap);
                    e.printStackTrace();
                }
            } else {
                mCapturedBitmapConsumerQueue.offer(bitmap);
                Log.d(TAG, "onPreviewFrame :: Face Detector seems to have been released");
            }
        } else
            mCapturedBitmapConsumerQueue.offer(bitmap);
    }

    final void handleProcessFilterImage(Bitmap filteredBitmap, int effectIndex) {
        // After destroy() mContext is null, the instanceof test fails, and the thumbnail is
        // dropped.
        if (mContext instanceof NewBroadCastPage)
            ((NewBroadCastPage) mContext).handleFilterThumbnail(filteredBitmap, effectIndex);
    }

    private void handleProcessVideoBackground(final Bitmap background) {
        // The start time is reset on every update so that the renderer's background transition
        // starts again from this moment.
        mRenderer.setStartTime(System.currentTimeMillis());
        mRenderer.updateVideoBackground(background);
    }
    private void handleProcessVideoBackground(final float[] colors) {
        mRenderer.setStartTime(System.currentTimeMillis());
        mRenderer.updateVideoBackground(colors);
    }
    Bitmap mPotentialFaceBitmap;

    /**
     * Clears the thumbnail bit, resumes a pending filter cycle, and picks the face frame first,
     * then the still frame, then the moving one. It writes a JPEG at quality 85 under
     * Pictures/StreamApp and starts the upload. The finally block empties all three slots, so the
     * next CaptureImage starts fresh.
     */
    final void handleProcessThumbnail() {
        mCaptureMode &= ~CAPTURE_MODE_THUMBNAIL;
        if (mCaptureMode == CAPTURE_MODE_NONE)
            stopCapture();

        if ((mCaptureMode & CAPTURE_MODE_FILTER) > 0)
            mCaptureResultHandler.post(mFilterCaptureRunnable);

        Bitmap thumbnail = null;
        if (mThumbnailFaceBitmap != null) {
            thumbnail = mThumbnailFaceBitmap;
            Log.d(TAG, "Received face bitmap for Thumbnail");
        } else if (mThumbnailStaticBitmap != null) {
            thumbnail = mThumbnailStaticBitmap;
            Log.d(TAG, "Received static bitmap for Thumbnail");
        } else if (mThumbnailNonStaticBitmap != null) {
            thumbnail = mThumbnailNonStaticBitmap;
            Log.d(TAG, "Received NonStatic bitmap for Thumbnail");
        } else {
            Log.e(TAG, "No proper image set for Thumbnail");
            return;
        }

        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        // Time parts are not zero-padded, so 9:05:07 gives "957" after the date.
        String imagename = date + "_" + today.hour + today.minute + today.second + ".jpg";
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(sdCard, "/StreamApp/");
        dir.mkdirs();
        file = new File(dir, imagename);

        // perform crop and compress to JPEG format
        int width = thumbnail.getWidth();
        int height = thumbnail.getHeight();
        Log.d(TAG, "Before processing thumbnail bitmap :: width : " + width + " height : " + height);
        Matrix matrix = new Matrix();

        // Portrait frames are cropped to a centred band of height w·w/h and scaled by h/w. For
        // 480×640 the band is 360 rows from y = 140, and the result is 640×480.
        if (width < height) {

            matrix.setScale((float) height / width, (float) height / width);
            thumbnail = Bitmap.createBitmap(thumbnail, 0, (int) ((height - (float) width * width / height) / 2.0f), width,
                    (int) ((float) width * width / height), matrix, true);
        } else
            Log.d(TAG, "thumbnail image is by default landscape");
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayBitmapStream);
        byte[] byteArray = byteArrayBitmapStream.toByteArray();

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            fos.write(byteArray);
            fos.close();
            AppLibrary.log_d("Track", "Successfully wrote file");
            uploadThumbnail(mThumbnailCaptureImageName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mThumbnailNonStaticBitmap = null;
            mThumbnailStaticBitmap = null;
            mThumbnailFaceBitmap = null;
        }
    }

    private FilterManager mFilter;
    private FilterManager mTempFilter;
    private int mCameraRotation;

    /**
     * Builds a new detector whose LargestFaceFocusingProcessor reports the largest face to
     * FaceTrackerCallback. The capture frequency is set to 6 so that frames reach the detector.
     */
    private void setupFaceDetection() {

        Log.d(TAG, "setupFaceDetection :: Camera preview width : " + mCameraPreviewWidth + " height : " + mCameraPreviewHeight);

        Context context = mContext.getApplicationContext();
        if (context != null) {
            mFaceDetector = new com.google.android.gms.vision.face.FaceDetector.Builder(context)
                    .setClassificationType(1)
                    .setMode(1)
                    .setLandmarkType(1)
                    .build();
            mFaceDetector.setProcessor(new com.google.android.gms.vision.face.LargestFaceFocusingProcessor(mFaceDetector, new FaceTrackerCallback(this)));

            // The detector can report not operational while its native dependencies are still
            // loading; handleProcessFrame checks this per frame and returns bitmaps while it
            // holds.
            if (!mFaceDetector.isOperational()) {
                Log.e(TAG, "Face detector dependencies are not yet available.");
            }

            if (mCameraCapturer != null) mCameraCapturer.setCaptureFrequency(6);
        }
    }

    private void stopFaceDetection() {
        if (mFaceDetector != null) {
            mFaceDetector.release();
            mFaceDetector = null;
        }
    }

    private final boolean OFFSCREEN_ENABLED = true;


    Handler mSensorHandler;

    /**
     * Tap-to-focus works only in smart focus mode, while pinch zoom always gets the event.
     */
    public boolean handleOnTouch(MotionEvent event) {

        if (mSmartFocusMode) {
            mGestureDetector.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        return false;
    }

    public void addOverlay(float x, float y, int resourceId) {
        mRenderer.addDrawableAt(x, y, resourceId);
    }

    public void addOverlays(ArrayList<ChildStickerFragment$ThemeModel> themeModels) {
        mRenderer.setThemeModels(themeModels);
    }

    public void addOverlay(StickerModel model) {
        mRenderer.addResourceOverlay(model.mPositionX, model.mPositionY, model.mWidth, model.mHeight, model.mResId);
    }

    /**
     * Prefers continuous-video focus and stops scanning when it finds it; otherwise it falls back
     * to auto if listed. With neither available, smoothFocusMode keeps its previous value.
     */
    private void findSupportedFocusMode(final Camera.Parameters parameters) {

        if (parameters == null)
            return;

        List<String> focusModes = parameters.getSupportedFocusModes();
        boolean saved = false;
        boolean autoFocusExists = false;
        if (focusModes != null) {

            for (final String mode : focusModes) {

                if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    smoothFocusMode = mode;
                    saved = true;
                    break;
                } else if (mode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    autoFocusExists = true;
                }
            }

            if (!saved) {
                if (autoFocusExists)
                    smoothFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }
    }


    /**
     * Copies the stored properties into the active preview fields. Every caller makes sure the
     * entry for cameraId exists, since a missing one would throw here.
     */
    private void queryCameraProperties(int cameraId) {

        StreamingActionController.CameraProperties cp = mCameraProperties.get(cameraId);

        mCameraPreviewSize = cp.mPreviewSize;
        mCameraPreviewFrameRate = cp.mPreviewFrameRate;
        mCameraPreviewAspectRatio = cp.mPreviewAspectRatio;

        mCameraPreviewWidth = cp.mPreviewWidth;
        mCameraPreviewHeight = cp.mPreviewHeight;
        Log.d(TAG, "Setting camera props to " + mCameraPreviewSize + " fps: " + mCameraPreviewFrameRate + " aspect: " + mCameraPreviewAspectRatio);
    }

    /**
     * With recoverDefault, an entry is always built, using 640x480, 20 fps and aspect 1.3333 for
     * missing keys. The focus mode key is shared by all cameras and is loaded as a side effect.
     * The non-short-circuit | evaluates both operands.
     */
    private StreamingActionController.CameraProperties getCameraPropertiesFromSharedPreferences(int cameraId, boolean recoverDefault) {

        Log.d(TAG, "Getting camera " + cameraId + " properties from shared preferences");
        StreamingActionController.CameraProperties cp = null;

        if (recoverDefault | preferences.contains(SharedPreferencesIdentity + "PreviewSize" + cameraId)) {

            cp = new StreamingActionController.CameraProperties();
            cp.mPreviewSize = preferences.getString(SharedPreferencesIdentity + "PreviewSize" + cameraId, "640x480");
            cp.mPreviewFrameRate = preferences.getInt(SharedPreferencesIdentity + "PreviewFrameRate" + cameraId, 20);
            cp.mPreviewAspectRatio = Double.parseDouble(preferences.getString(SharedPreferencesIdentity + "PreviewAspectRatio" + cameraId, "1.3333"));
            cp.mPreviewWidth = preferences.getInt(SharedPreferencesIdentity + "PreviewWidth" + cameraId, 640);
            cp.mPreviewHeight = preferences.getInt(SharedPreferencesIdentity + "PreviewHeight" + cameraId, 480);

            smoothFocusMode = preferences.getString(SharedPreferencesIdentity + "FocusMode", Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            cp.stored = true;
        }

        return cp;
    }

    private void storeCameraPropertiesToSharedPreferences(int cameraId) {

        Log.d(TAG, "Storing properties for camera " + cameraId);
        StreamingActionController.CameraProperties cp = mCameraProperties.get(cameraId);

        // Keys are SharedPreferencesIdentity + name + camera id, matching
        // getCameraPropertiesFromSharedPreferences; commit writes synchronously.
        this.editor.putString(SharedPreferencesIdentity + "PreviewSize" + cameraId, cp.mPreviewSize);
        this.editor.putInt(SharedPreferencesIdentity + "PreviewWidth" + cameraId, cp.mPreviewWidth);
        this.editor.putInt(SharedPreferencesIdentity + "PreviewHeight" + cameraId, cp.mPreviewHeight);
        this.editor.putInt(SharedPreferencesIdentity + "PreviewFrameRate" + cameraId, cp.mPreviewFrameRate);
        this.editor.putString(SharedPreferencesIdentity + "PreviewAspectRatio" + cameraId, Double.toString(cp.mPreviewAspectRatio));

        // A single focus mode is stored for all cameras, so the last camera probed decides it.
        this.editor.putString(SharedPreferencesIdentity + "FocusMode", smoothFocusMode);

        this.editor.commit();
    }

    /**
     * When resetPreviewSizes rejects the parameters, no entry is added; startCamera then falls
     * back to preference defaults.
     */
    private boolean initCameraProperties(Camera tempCamera, int cameraId) {

        boolean success = true;
        Log.d(TAG, "Configuring camera " + cameraId + " for first time");
        if (!mSettings.resetPreviewSizes(tempCamera.getParameters())) {

            success = false;
        } else {

            CameraProperties cp = new CameraProperties();
            cp.mPreviewSize = mSettings.getVideoSize();
            cp.mPreviewWidth = mSettings.getVideoWidth();
            cp.mPreviewHeight = mSettings.getVideoHeight();

            cp.mPreviewFrameRate = mSettings.getVideoFrameRate();
            cp.mPreviewAspectRatio = mSettings.getAspectRatio();
            cp.stored = true;
            mCameraProperties.put(cameraId, cp);

            findSupportedFocusMode(tempCamera.getParameters());
        }

        return success;
    }


    /**
     * Re-applying the background state reposts the capture (or disable) runnable so that the
     * background follows the new filter.
     */
    public void setFilter(int filterType, boolean fuzzy) {

        mRenderer.setFilter(filterType, fuzzy);
        setBackgroundVideoEnabled(mVideoBackgroundEnabled);
    }

    public void setCaptureFilter(int filterType, boolean stopThumb) {

        mRenderer.setCameraFilter(filterType);
    }

    /**
     * Restarts the filter cycle at index 0. When only a thumbnail is capturing, the trigger
     * runnable just flags FILTER with filter 0 so thumbnail frames stay unfiltered, and
     * handleProcessThumbnail starts the cycle afterwards. Otherwise the cycle starts now.
     */
    public void triggerFilterThumbnail(int filterType, int offset) {
        mCurrentCaptureFilter = 0;
        if (mCaptureResultHandler != null) {
            if (mCaptureMode == CAPTURE_MODE_THUMBNAIL)
                mCaptureResultHandler.post(mFilterTriggerRunnable);
            else
                mCaptureResultHandler.post(mFilterCaptureRunnable);
        }
    }

    Runnable mFilterTriggerRunnable = new Runnable() {

        @Override
        public void run() {

            mCaptureMode |= CAPTURE_MODE_FILTER;
            if (mCameraCapturer != null) {

                mCameraCapturer.setCaptureFrequency(6);
                mCameraCapturer.setCaptureEnabled(true);
                mCameraCapturer.setFilter(0);
            }
        }
    };

    /**
     * Brings the capturer back to its idle state: frequency 10, capture off, no filter. It is
     * called whenever the last capture bit is cleared.
     */
    public void stopCapture() {
        if (mCameraCapturer != null) {

            mCameraCapturer.setCaptureFrequency(10);
            mRenderer.setCapturing(false);
            mCameraCapturer.setCaptureEnabled(false);
            mCameraCapturer.setFilter(0);
        }
    }

    public void pickOverlay(float x, float y) {
        mRenderer.pickDrawable(x, y);
    }

    public void moveOverlay(float x, float y) {
        mRenderer.moveSelectedDrawable(x, y);
    }

    public void stopFilterThumbnail() {
        mCaptureMode &= ~CAPTURE_MODE_FILTER;
        if (mCaptureMode == CAPTURE_MODE_NONE)
            stopCapture();
    }

    public void stopBackgroundCapture() {
        // The cast picks the Bitmap overload of updateVideoBackground.
        mRenderer.updateVideoBackground((Bitmap) null);

        mCaptureMode &= ~CAPTURE_MODE_BACKGROUND;
        if (mCaptureMode == CAPTURE_MODE_NONE)
            stopCapture();
    }

    public void setScale(float scale) {

        mRenderer.setZoom(scale);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // The spinner's position is read here and then applied on the GL thread through
        // queueEvent.
        Spinner spinner = (Spinner) parent;
        final int newSelection = spinner.getSelectedItemPosition();

        AppLibrary.log_d(TAG, "onItemSelected: " + newSelection);
        preview.queueEvent(new Runnable() {
            @Override
            public void run() {
                // notify renderer to use new filter
                mRenderer.setFilter(newSelection, false);
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends UI state to the handler created in prepare(), which must have run first. That handler
     * only shows the "Message" entry, and empty strings are left out of the bundle.
     */
    private void setState(String buttonText, String message, boolean buttonEnabled, boolean screen) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        if (!buttonText.isEmpty())
            bundle.putString("ButtonText", buttonText);
        if (!message.isEmpty())
            bundle.putString("Message", message);
        bundle.putBoolean("ButtonEnabled", buttonEnabled);
        bundle.putBoolean("Screen", screen);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Runs on the worker thread through run(). publishing is set first, so any failure routed to
     * onAudioError finds it true and launches a stop worker. An RTMP connect failure does not
     * abort: recording and audio still start, and the error path decides about retries.
     */
    private void start() {
        isError = false;
        tempPauseVideoTS = 0;
        pausedAudioDuration = 0;
        rtmpErrorCounter = 0;
        publishing = true;
        try {
            videoBitrate = mSettings.videoBitRate;
            String url = rtmpUrl;
            int samplingRate = mSettings.audioSamplingRate;
            int audioBitrate = mSettings.audioBitRate * 1024;
            if (url.startsWith("rtmp://"))
                url = url.substring(7);

            // url is host[:port]/app/playpath
            int portIndex = url.indexOf(':');
            int appIndex = url.indexOf('/');
            if (appIndex == -1) {
                AppLibrary.log_e(TAG, "Bad Url");
                throw new Exception("Bad URL");
            }
            int playPathIndex = url.indexOf('/', appIndex + 1);
            if (playPathIndex == -1) {
                AppLibrary.log_e(TAG, "Bad Url");
                throw new Exception("Bad URL");
            }

            String host;
            int port;
            if (portIndex != -1 && portIndex < appIndex) {
                host = url.substring(0, portIndex);
                port = Integer.parseInt(url.substring(portIndex + 1, appIndex));
            } else {
                host = url.substring(0, appIndex);
                port = 1935;
            }
            String app = url.substring(appIndex + 1, playPathIndex);
            String playPath = url.substring(playPathIndex + 1);
            AppLibrary.log_d(TAG, "host='" + host + "'; port=" + port + "; app='" + app + "'; playpath='" + playPath + "'");

            audioBytes = 0;
            videoBytes = 0;
            lastByteUpdateTime = System.currentTimeMillis();
            try {
                rtmp = new RtmpMuxer(host, port, app, playPath);
                rtmp.setCallback(this);
                rtmp.connect();
                rtmp.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (rtmp != null)
                    rtmp.handleConnectError();
                else
                    onRtmpError("Unknown host");
            }

            Date date = new Date();
            // Everything outside [a-zA-Z0-9.-] becomes '_', including the separator, and the event
            // id is left empty when the context isn't NewBroadCastPage.
            String fileName = (new SimpleDateFormat("yy-MM-dd-HH-mm-ss").format(date) + "_"
                    + (mContext instanceof NewBroadCastPage ? ((NewBroadCastPage) mContext).getEventId() : "") + ".mp4").replaceAll("[^a-zA-Z0-9.-]", "_");
            mLastRecordedFilepath = mOutputDir + "/" + fileName;
            recordingStarted = false;
            sendFramesToRecorder = false;
            mRecordingMuxer = new RecordingMuxer(mLastRecordedFilepath, mEncoderWidth, mEncoderHeight,
                    mSettings.videoBitRate * 1024, mCameraPreviewFrameRate, mSettings.audioSamplingRate, 1,
                    mSettings.audioBitRate * 1024, mContext);
            // The recorder is only prepared here; startRecording starts it later, and frames reach
            // it from the next IDR on.
            mRecordingMuxer.prepare();
            mRecordingMuxer.setCallback(this);

            boolean headsetOn = false;
            try {
                // A failed headset query leaves headsetOn false and does not stop the start.
                headsetOn = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
                AppLibrary.log_i(TAG, "Wired Headset status is: " + headsetOn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            audioCodec = new IAudioCodec(1, samplingRate, audioBitrate, headsetOn);
            audioCodec.setCallback(this);
            audioCodec.prepare();
            audioCodec.start();

            preview.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.setRecording(true);
                }
            });
            setState("Stop", "live", true, true);
        } catch (Exception e) {
            e.printStackTrace();
            onAudioError(e.toString());
        }
    }

    /**
     * Opens the camera synchronously on the camera handler thread and makes sure properties exist
     * for the current id. It then configures orientation, size, focus, exposure and antibanding.
     * The preview starts now only if a surface texture is waiting; otherwise
     * handleSetSurfaceTexture starts it when one arrives.
     */
    @Override
    public void startCamera() {
        mZoomLevel = 1.0f;
        mSmartFocusMode = true;
        if (camera == null) {
            AppLibrary.log_i(TAG, "effective sizes: " + layout.getMeasuredHeight());
            newOpenCamera();
            if (camera == null) {
                Toast.makeText(mContext, "Sorry, unable to open camera. Please try again!", Toast.LENGTH_SHORT).show();
            } else {
                int cameraId = mSettings.getCameraId();
                StreamingActionController.CameraProperties cp = mCameraProperties.get(cameraId);
                // Properties loaded without the stored flag, or missing ones, are probed from the
                // open camera; if probing fails, preference defaults are used.
                if (cp == null || !cp.stored) {
                    if (initCameraProperties(camera, cameraId)) {
                        storeCameraPropertiesToSharedPreferences(cameraId);
                    } else {
                        StreamingActionController.CameraProperties defaultCp = getCameraPropertiesFromSharedPreferences(cameraId, true);
                        if (defaultCp != null) {
                            Log.d(TAG, "Properties for camera " + cameraId + " being set as default");
                            mCameraProperties.put(cameraId, defaultCp);
                        }
                    }
                }
                queryCameraProperties(cameraId);
                setCameraConfiguration();
                // Even camera ids get accelerometer focus; stopCamera uses the same parity test to
                // unregister.
                if (mSmartFocusMode && mSettings.getCameraId() % 2 == 0)
                    startListeningSensors();

                // Odd camera ids, the ones passed to setFlipped as front, always use fixed
                // focus.
                String focusMode = mSettings.getCameraId() % 2 != 0 ? "fixed" : smoothFocusMode;
                Camera.Parameters parameters = camera.getParameters();
                if (parameters != null) {
                    try {
                        parameters.setFocusMode(focusMode);
                        // Exposure compensation is reset only when the device reports a non-zero
                        // range.
                        if (parameters.getMinExposureCompensation() != 0 || parameters.getMaxExposureCompensation() != 0)
                            parameters.setExposureCompensation(0);
                        if (parameters.getAntibanding() != null)
                            parameters.setAntibanding("off");
                        parameters.setRecordingHint(true);
                        parameters.set("video-size", previewSize.width + "x" + previewSize.height);
                        parameters.set("preview-size", previewSize.width + "x" + previewSize.height);
                        Log.d(TAG, "Final camera settings - width: " + previewSize.width + " height: " + previewSize.height);
                        camera.setParameters(parameters);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                mCameraPreviewWidth = previewSize.width;
                mCameraPreviewHeight = previewSize.height;
                Log.d(TAG, "setCameraPreviewSize");
                mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
                if (mSurfaceTexture != null) {
                    try {
                        camera.setPreviewTexture(mSurfaceTexture);
                        camera.startPreview();
                    } catch (Exception e) {
                        mSurfaceTexture = null;
                        onAudioError(e.toString());
                        AppLibrary.log_e(TAG, "Camera start preview failed at start Camera()");
                    }
                } else {
                    AppLibrary.log_e(TAG, "Needed to set camera's preview texture at startCamera() but surface texture is null!");
                }
            }
        }
    }

    /**
     * Runs on the camera handler thread. It reloads medium-quality settings if they are missing,
     * and a failed open leaves camera null, which startCamera reports with a toast.
     */
    final void oldOpenCamera() {
        int cameraId;
        if (mSettings != null) {
            cameraId = mSettings.getCameraId();
        } else {
            BroadCastSettings.initialize(mContext);
            mSettings = BroadCastSettings.MEDIUM_QUALITY;
            cameraId = mSettings.getCameraId();
        }
        AppLibrary.log_d(TAG, String.format("Start camera #%d", cameraId));
        try {
            camera = Camera.open(cameraId);
            mCameraFocusCallback = new AutoFocusRetryCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * wait() inside openCamera needs this thread's monitor, hence the synchronized block. The
     * worker's notify can only run once wait has released the lock, so the wake-up cannot be
     * missed.
     */
    private void newOpenCamera() {
        if (mHandlerThread == null) {
            mHandlerThread = new CameraHandlerThread();
        }
        synchronized (mHandlerThread) {
            mHandlerThread.openCamera();
        }
    }

    /**
     * No flash when there is no current flash mode or the only supported mode is "off". For
     * example, ["off"] gives false and ["off", "torch"] gives true.
     */
    private boolean hasFlash() {
        if (camera == null)
            return false;

        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getFlashMode() == null)
            return false;

        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        return supportedFlashModes != null && !supportedFlashModes.isEmpty()
                && (supportedFlashModes.size() != 1 || !supportedFlashModes.get(0).equals("off"));
    }

    /**
     * Computes the display orientation from the screen rotation and the sensor mounting. It
     * applies the stored preview size, refreshes the FilterManager, turns the flash off, and
     * finally posts CameraPreviewStartedSignal.
     */
    private void setCameraConfiguration() {
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Display display = mContext.getWindowManager().getDefaultDisplay();
            displayRotation = display.getRotation();
            Camera.getCameraInfo(mSettings.getCameraId(), info);
            int degrees;
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
                    break;
            }
            // A front camera with orientation 270 at rotation 0 gives (360 − 270) % 360 = 90. A
            // back camera with orientation 90 at rotation 0 gives (90 − 0 + 360) % 360 = 90.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (360 - (degrees + info.orientation) % 360) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            mCameraRotation = displayOrientation;

            Camera.Parameters parameters;
            try {
                parameters = camera.getParameters();
                camera.setDisplayOrientation(displayOrientation);
            } catch (Exception e) {
                Log.w(TAG, "Trying to get camera params on a released camera");
                return;
            }
            AppLibrary.log_d(TAG, "Result " + displayOrientation);
            previewSize = parameters.getPreviewSize();
            try {
                // A size that fails to parse, or a zero size, leaves the camera's current preview
                // size in previewSize.
                String[] size = mCameraPreviewSize.split("x");
                AppLibrary.log_d(TAG, String.format("Setting preview size %sx%s", size[0], size[1]));
                int width = Integer.parseInt(size[0]);
                int height = Integer.parseInt(size[1]);
                AppLibrary.log_d(TAG, "sizes: " + width + " : " + height);
                if (width != 0 && height != 0) {
                    parameters.setPreviewSize(width, height);
                    previewSize.width = width;
                    previewSize.height = height;
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLibrary.log_e(TAG, "Could not set size from preferences");
            }

            try {
                mFilter = FilterManager.getInstance(camera.getParameters());
            } catch (Exception e) {
                AppLibrary.log_e(TAG, "Failed to set filters fragment");
            }

            try {
                Camera.Parameters flashParameters = camera.getParameters();
                NewBroadCastPage.flashmode = hasFlash();
                if (NewBroadCastPage.flashmode) {
                    flashParameters.setFlashMode("off");
                    camera.setParameters(flashParameters);
                    mFilter = FilterManager.getInstance(flashParameters);
                }
            } catch (Exception e) {
                AppLibrary.log_e(TAG, "Failed to set flash mode");
            }
            AppLibrary.log_e(TAG, "Colorfilter: " + NewBroadCastPage.colorfilters);
            AppLibrary.log_d("Result in CameraConfig:", String.valueOf(displayOrientation));
            ILiveApp.getEventBus().post(new BroadCastSignals.CameraPreviewStartedSignal());
        }
    }

    /**
     * Input and output are separate NV21 buffers of width×height×3/2 bytes, with even dimensions.
     * For swapped rotations the source coordinates are scaled rather than transposed, so the
     * output keeps width×height. For example, with width 4 and height 2, output (3, 1) reads
     * source (2, 1).
     */
    public static void rotateNV21(byte[] input, byte[] output, int width, int height, int rotation) {
        boolean swap = rotation == 90 || rotation == 270;
        boolean yflip = rotation == 90 || rotation == 180;
        boolean xflip = rotation == 270 || rotation == 180;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int srcX;
                int srcY;
                if (swap) {
                    srcX = width * y / height;
                    srcY = height * x / width;
                } else {
                    srcY = y;
                    srcX = x;
                }
                if (yflip)
                    srcY = height - srcY - 1;
                if (xflip)
                    srcX = width - srcX - 1;
                output[width * y + x] = input[width * srcY + srcX];

                // interleaved VU plane follows the luma plane at half resolution
                int frameSize = width * height;
                int quarterSize = frameSize >> 2;
                int halfWidth = width >> 1;
                int halfHeight = height >> 1;
                // Each 2×2 luma block shares one VU pair after the luma plane, so the pair is
                // written four times per block and the last write wins.
                int srcUV = ((srcX >> 1) + (srcY >> 1) * halfWidth) * 2 + frameSize;
                int dstUV = (halfWidth * (y >> 1) + (x >> 1)) * 2 + frameSize;
                output[dstUV] = input[srcUV];
                output[dstUV + 1] = input[srcUV + 1];
            }
        }
    }

    /**
     * Recomputes mCameraRotation only; unlike setCameraConfiguration, it leaves the camera's
     * display orientation and preview size as they are. Dummy renderer updates are paused here and
     * not resumed by this method.
     */
    public void updateCameraOrientation() {
        int degrees = 0;
        mDummyRenderer.pauseUpdates(true);
        if (camera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Display display = mContext.getWindowManager().getDefaultDisplay();
            displayRotation = display.getRotation();
            Camera.getCameraInfo(mSettings.getCameraId(), info);
            switch (display.getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (360 - (degrees + info.orientation) % 360) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            AppLibrary.log_e(TAG, "Result " + displayOrientation);
            mCameraRotation = displayOrientation;
            AppLibrary.log_e("Result in CameraConfig:", String.valueOf(displayOrientation));
        }
    }

    /**
     * Runs on the worker thread through run(). It ends the thumbnail upload and the RTMP helper
     * thread, resets every timing and bitrate field so that the next session starts from zero,
     * stops the encoder and the audio codec, and closes and renames the recording. RTMP is then
     * finished when the page is live or stopping and cancelled in any other state.
     */
    private void stop(String message) {
        if (publishing) {
            AppLibrary.log_d(TAG, "Controller Stop:: " + message);
            if (upload != null & uploadThread != null) {
                uploadThread.interrupt();
                uploadThread = null;
            }
            // read once: stop() on the worker and destroy() on the main thread may both clear it
            CameraHandlerThread rtmpThread = mRtmpMuxerAsyncStartStopThread;
            if (rtmpThread != null) {
                rtmpThread.getHandler().removeCallbacksAndMessages(null);
                rtmpThread.quit();
                mRtmpMuxerAsyncStartStopThread = null;
            }
            publishing = false;
            isCameraPaused = false;
            doAudioCheck = false;
            tempPauseVideoTS = 0;
            pausedAudioDuration = 0;
            lastSentVideoTS = 0;
            lastSentAudioTS = 0;
            audioCorrectionCounter = 0;
            bitrateReductionsConsecutiveCounter = 0;
            continueWithoutBitrateChecks = false;
            lastSentType5NAL = null;
            AudioStartTimestampDelta = 0;
            rtmpErrorCounter = 0;
            smallestFoundType1NAL = null;
            if (preview != null) {
                preview.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.setRecording(false);
                    }
                });
            }
            // The renderer stops the encoder only at its next frame, which a paused page never draws; left running,
            // the shared encoder would restart on the next page before it publishes, and its SPS/PPS would be lost.
            sVideoEncoder.stopRecording();
            if (audioCodec != null) {
                audioCodec.stop();
                audioCodec = null;
            }
            if (isRecorderRunning()) {
                mRecordingMuxer.stop();
                File recordedFile = new File(mRecordingMuxer.getOutputFilePath());
                if (recordedFile != null && recordedFile.exists()) {
                    // A missing output file clears the remembered path, so getLastRecordedFilepath
                    // reports nothing.
                    checkAndRenameRecordedFile(mRecordingMuxer.getOutputFilePath());
                } else {
                    mLastRecordedFilepath = "";
                }
                mRecordingMuxer = null;
                AppLibrary.log_d(TAG, "Recorded file:: " + mLastRecordedFilepath);
            }
            recordingStarted = false;
            sendFramesToRecorder = false;
            if (rtmp != null) {
                if (mRtmpMuxerAsyncStartStopThread != null && mRtmpMuxerAsyncStartStopThread.mIsRunning) {
                    AppLibrary.log_e(TAG, "RtmpMuxer stop is already in process!");
                } else {
                    status = mContext instanceof NewBroadCastPage ? ((NewBroadCastPage) mContext).mStatus : null;
                    if (status != NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_LIVE
                            && status != NewBroadCastPage.BroadCastStatus.STATE_BROADCAST_STOP) {
                        rtmp.cancelPublishing();
                    } else {
                        rtmp.finishPublishing();
                    }
                }
            }
            setState("Publish", message, true, false);
            resetStreamingCutoffs();
        }
    }

    /**
     * Restores the bitrate cap and step sizes that onRtmpIncreaseBitrate narrows during a session.
     */
    private void resetStreamingCutoffs() {
        THRESHOLD_HIGHEST_VIDEO_BITRATE = 450;
        BITRATE_DROP_PER_CYCLE = 40;
        BITRATE_INCREASE_PER_CYCLE = 25;
    }

    @Override
    public void stopRTMPStreaming(boolean stopped) {
        if (stopped) {
            if (rtmp != null && mContext instanceof NewBroadCastPage) {
                AppLibrary.log_d(TAG, "Stop broadcast request for LIVE without upload dialog");
                ((NewBroadCastPage) mContext).transitionStopBroadcast();
            }
            rtmp = null;
        }
        if (mContext instanceof NewBroadCastPage)
            ((NewBroadCastPage) mContext).removeRTMPSubscriber();
    }

    public boolean getRTMPStatus() {
        return rtmp != null;
    }

    @Override
    public void stopCamera() {
        if (mVisionFeaturesEnabled)
            stopFaceDetection();
        if (camera != null) {
            if (mSensorHandler != null)
                mSensorHandler.removeCallbacksAndMessages(null);
            if (mSmartFocusMode && (mSettings == null || mSettings.getCameraId() % 2 == 0))
                stopListeningSensors();
            mSmartFocusMode = false;
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void updateBytes() {
        long now = System.currentTimeMillis();
        if (now >= lastByteUpdateTime + 1000) {
            lastByteUpdateTime = now;
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putBoolean("Bytes", true);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Blocks the caller until the worker's start or stop has finished; an interruption just ends
     * the wait.
     */
    private void waitThread() {
        if (thread != null) {
            try {
                AppLibrary.log_d(TAG, "Waiting thread");
                thread.join();
                AppLibrary.log_d(TAG, "Thread exited");
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void destroyThread() {
        thread = null;
    }

    /**
     * One worker at a time. run() sees publishing false and calls start(), and the button stays
     * disabled until setState re-enables it.
     */
    private void asyncStart() {
        if (thread != null && thread.isAlive()) {
            AppLibrary.log_e(TAG, "Busy");
        } else if (!publishing) {
            setState("Stop", "live", false, true);
            thread = new Thread(this);
            thread.start();
        } else {
            AppLibrary.log_i(TAG, "Something went wrong");
        }
    }

    private void asyncStop(String message) {
        AppLibrary.log_d(TAG, "AsyncStop. " + message);
        // A failed start asks for the stop on the worker itself, so only another live worker
        // counts as busy.
        if (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
            AppLibrary.log_e(TAG, "Busy");
        } else if (publishing) {
            setState("Publish", message.isEmpty() ? "live" : message, false, false);
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void asyncStopRtmpPublishing() {
        AppLibrary.log_d(TAG, "AsyncStopRtmpPublishing");
        if ((thread != null && thread.isAlive())
                || (mRtmpMuxerAsyncStartStopThread != null && mRtmpMuxerAsyncStartStopThread.mIsRunning)) {
            AppLibrary.log_e(TAG, "Thread is already performing a RTMP/non-RTMP start/stop action");
        } else if (publishing && rtmp != null) {
            if (mRtmpMuxerAsyncStartStopThread == null)
                mRtmpMuxerAsyncStartStopThread = new CameraHandlerThread();
            mRtmpMuxerAsyncStartStopThread.mIsRunning = true;
            mRtmpMuxerAsyncStartStopThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (rtmp != null) {
                        rtmp.stopBitrateChecks();
                        rtmp.finishPublishing();
                    }
                    if (mRtmpMuxerAsyncStartStopThread != null)
                        mRtmpMuxerAsyncStartStopThread.mIsRunning = false;
                }
            });
        }
    }

    /**
     * restartStreaming runs 1 s later on the helper thread and adds its own 200 ms delay.
     * mIsRunning is set only when restartStreaming runs, so the guard here covers just the last
     * 200 ms before the connect.
     */
    public void asyncStartRtmpPublishing() {
        AppLibrary.log_d(TAG, "AsyncStartRtmpPublishing");
        if (mRtmpMuxerAsyncStartStopThread != null && mRtmpMuxerAsyncStartStopThread.mIsRunning) {
            AppLibrary.log_e(TAG, "Thread is already performing an RTMP start/stop action");
        } else if (publishing && rtmp != null) {
            if (mRtmpMuxerAsyncStartStopThread == null)
                mRtmpMuxerAsyncStartStopThread = new CameraHandlerThread();
            mRtmpMuxerAsyncStartStopThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartStreaming();
                }
            }, 1000);
        }
    }

    public void restartStreaming() {
        if (mRtmpMuxerAsyncStartStopThread != null) {
            // mIsRunning is set before the delayed connect and cleared after it whether or not
            // connect succeeds (before a failure is reported), so onRtmpError and the async
            // start/stop calls skip while it is pending.
            mRtmpMuxerAsyncStartStopThread.mIsRunning = true;
            mRtmpMuxerAsyncStartStopThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // rtmp is checked again because stop() or the error path may have cleared it
                    // during the delay.
                    if (rtmp != null) {
                        try {
                            rtmp.connect();
                            rtmp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // cleared first, so onRtmpError takes the failure (retry or report)
                            if (mRtmpMuxerAsyncStartStopThread != null)
                                mRtmpMuxerAsyncStartStopThread.mIsRunning = false;
                            rtmp.handleConnectError();
                        }
                    }
                    if (mRtmpMuxerAsyncStartStopThread != null)
                        mRtmpMuxerAsyncStartStopThread.mIsRunning = false;
                }
            }, 200);
        }
    }

    @Override
    public void startRecording() {
        if (mRecordingMuxer != null) {
            try {
                recordingStarted = true;
                mRecordingMuxer.start();
                AppLibrary.log_d(TAG, "RecordingMuxer started!");
            } catch (Exception e) {
                recordingStarted = false;
                AppLibrary.log_e(TAG, "Unable to start RecordingMuxer! " + e.getMessage());
            }
        }
    }

    @Override
    public void continueWithoutPopups() {
        continueWithoutBitrateChecks = true;
        if (rtmp != null)
            rtmp.stopBitrateChecks();
    }

    @Override
    public void onAudioError(String error) {
        isError = true;
        AppLibrary.log_e(TAG, error);
        asyncStop(error);
        ILiveApp.getEventBus().post(new BroadCastSignals.ErrorSignal());
    }

    @Override
    public void onAudioHeader(byte[] buffer, int offset, int length, int flags) {
        if (rtmp != null)
            rtmp.sendAudioHeader(buffer, offset, length, flags);
        if (mRecordingMuxer != null) {
            RecordingMuxer.MediaFrame frame = new RecordingMuxer.MediaFrame();
            frame.buffer = buffer;
            frame.type = RecordingMuxer.MediaFrameType.AUDIOHEADER;
            mRecordingMuxer.postFrame(frame);
        }
    }

    @Override
    public void onAudioFrame(byte[] buffer, long timestamp) {
        if (lastSentVideoTS <= 3) {
            lastSentAudioTS = timestamp;
        } else if (AudioStartTimestampDelta == 0) {
            AudioStartTimestampDelta = timestamp - lastSentVideoTS;
            AppLibrary.log_d(TAG, "Setting AudioStartTimeStampDelta as " + AudioStartTimestampDelta
                    + " with lastSentVideoTS as " + lastSentVideoTS);
        } else if (!isCameraPaused) {
            if (doAudioCheck) {
                audioCorrectionCounter++;
                // The first frame after a resume absorbs the pause gap minus one 1024-sample frame
                // (23 at 44100 Hz). For example, with delta 1000, video resuming at 5000 and audio
                // at 16023, 10000 is added and the frame goes out at 5023.
                pausedAudioDuration += timestamp - AudioStartTimestampDelta - tempPauseVideoTS
                        - 1024000 / mSettings.audioSamplingRate;
                doAudioCheck = false;
            }
            if (isPublishing()) {
                long audioTS = timestamp - pausedAudioDuration - AudioStartTimestampDelta;
                if (audioTS <= 0)
                    audioTS = 1;
                lastSentAudioTS = audioTS;
                if (rtmp != null) {
                    RtmpMuxer.Frame frame = new RtmpMuxer.Frame();
                    frame.type = RtmpMuxer.FrameType.AUDIO;
                    frame.buffer = buffer;
                    frame.pts = audioTS;
                    frame.dts = audioTS;
                    audioBytes += buffer.length;
                    rtmp.sendFrame(frame);
                }
                sendAudioFrameToRecordingMuxer(buffer, audioTS);
            }
        }
    }

    private void sendAudioFrameToRecordingMuxer(byte[] buffer, long timestamp) {
        // Audio is held back like video until the first recorded IDR, so both tracks of the file
        // begin together.
        if (mRecordingMuxer != null && sendFramesToRecorder) {
            RecordingMuxer.MediaFrame frame = new RecordingMuxer.MediaFrame();
            frame.buffer = buffer;
            frame.timestamp = timestamp;
            frame.type = RecordingMuxer.MediaFrameType.AUDIO;
            mRecordingMuxer.postFrame(frame);
        }
    }

    @Override
    public void onVideoError(String error) {
        isError = true;
        AppLibrary.log_e(TAG, error);
        asyncStop(error);
        ILiveApp.getEventBus().post(new BroadCastSignals.ErrorSignal());
    }

    @Override
    public void onVideoNal(byte[] buffer, long duration, long offset) {
        if (isPublishing()) {
            long ptsOffset = duration - offset;
            lastSentVideoTS += duration;
            // The first NAL after a pause records where video resumed and arms the one-time audio
            // gap correction in onAudioFrame.
            if (isCameraPaused) {
                tempPauseVideoTS = lastSentVideoTS;
                isCameraPaused = false;
                doAudioCheck = true;
            }
            int nalType = buffer[0] & 0x1f;
            if (rtmp != null) {
                RtmpMuxer.Frame frame = new RtmpMuxer.Frame();
                frame.type = RtmpMuxer.FrameType.VIDEO;
                frame.buffer = buffer;
                // SPS / PPS
                if (nalType == 7 || nalType == 8) {
                    rtmp.delayBitrateChecks(2000);
                    rtmp.setCodecConfig(nalType, frame);
                }
                frame.pts = ptsOffset + lastSentVideoTS;
                frame.dts = lastSentVideoTS;
                videoBytes += buffer.length;
                rtmp.sendFrame(frame);
            }
            sendVideoFramesToRecordingMuxer(buffer, lastSentVideoTS, nalType);
        }
    }

    /**
     * SPS and PPS always pass. Other NALs are dropped until recording has started and an IDR (type
     * 5) arrives, after which every NAL passes.
     */
    void sendVideoFramesToRecordingMuxer(byte[] buffer, long timestamp, int nalType) {
        boolean send = true;
        if (mRecordingMuxer != null) {
            // recording starts at the first key frame once the recorder runs
            if (nalType != 7 && nalType != 8 && !sendFramesToRecorder) {
                if (recordingStarted && nalType == 5)
                    sendFramesToRecorder = true;
                else
                    send = false;
            }
            if (send) {
                RecordingMuxer.MediaFrame frame = new RecordingMuxer.MediaFrame();
                frame.buffer = buffer;
                frame.timestamp = timestamp;
                frame.type = RecordingMuxer.MediaFrameType.VIDEO;
                mRecordingMuxer.postFrame(frame);
            }
        }
    }

    @Override
    public void onRtmpDecreaseBitrate(float factor) {
        if (RtmpMuxer.bitrateAdaptationEnabled && isPublishing() && !continueWithoutBitrateChecks) {
            if (videoBitrate < 150) {
                if (NewBroadCastPage.isBroadcastStarted) {
                    bitrateReductionsConsecutiveCounter = 3;
                    RtmpMuxer.lowerBitrateLimitReached = true;
                    ((NewBroadCastPage) mContext).handleOnRtmpErrorDelayed();
                    if (rtmp != null)
                        rtmp.onBitrateThresholdReached();
                    AppLibrary.log_d(TAG, "Bitrate lower threshold reached. Current bitrate is " + videoBitrate);
                }
            } else {
                videoBitrate -= BITRATE_DROP_PER_CYCLE;
                if (videoBitrate < 145)
                    videoBitrate = 145;
                if (mRenderer != null && videoBitrate < 700) {
                    mRenderer.changeEncoder(videoBitrate);
                    AppLibrary.log_d(TAG, "Conveyed bitrate decrease of " + BITRATE_DROP_PER_CYCLE
                            + " to renderer. New bitrate is " + videoBitrate);
                    rtmp.delayBitrateChecks(2000);
                    bitrateReductionsConsecutiveCounter++;
                    if (videoBitrate < THRESHOLD_HIGHEST_VIDEO_BITRATE)
                        RtmpMuxer.upperBitrateLimitReached = false;
                }
            }
        }
    }

    @Override
    public void onRtmpIncreaseBitrate() {
        if (RtmpMuxer.bitrateAdaptationEnabled && isPublishing() && !continueWithoutBitrateChecks) {
            if (bitrateReductionsConsecutiveCounter > 0) {
                if (bitrateReductionsConsecutiveCounter >= 2)
                    THRESHOLD_HIGHEST_VIDEO_BITRATE -= 15;
                bitrateReductionsConsecutiveCounter = 0;
                if (THRESHOLD_HIGHEST_VIDEO_BITRATE < 350)
                    THRESHOLD_HIGHEST_VIDEO_BITRATE = 350;
                BITRATE_DROP_PER_CYCLE -= 5;
                BITRATE_INCREASE_PER_CYCLE -= 2;
                if (BITRATE_DROP_PER_CYCLE < 20)
                    BITRATE_DROP_PER_CYCLE = 20;
                if (BITRATE_INCREASE_PER_CYCLE < 10)
                    BITRATE_INCREASE_PER_CYCLE = 10;
            }
            // The comparison is strict, so a bitrate exactly at the cap still takes one more
            // increase step.
            if (videoBitrate > THRESHOLD_HIGHEST_VIDEO_BITRATE) {
                RtmpMuxer.upperBitrateLimitReached = true;
                if (rtmp != null)
                    rtmp.onBitrateThresholdReached();
                AppLibrary.log_d(TAG, "Bitrate upper threshold reached. Current bitrate is " + videoBitrate);
            } else {
                videoBitrate += BITRATE_INCREASE_PER_CYCLE;
                if (mRenderer != null && videoBitrate > 145) {
                    mRenderer.changeEncoder(videoBitrate);
                    AppLibrary.log_d(TAG, "Conveyed bitrate increase of " + BITRATE_INCREASE_PER_CYCLE
                            + " to renderer. New bitrate is " + videoBitrate);
                    if (videoBitrate > 150)
                        RtmpMuxer.lowerBitrateLimitReached = false;
                }
            }
        }
    }

    @Override
    public void onRtmpError(String error) {
        AppLibrary.log_e(TAG, error);
        if (mRtmpMuxerAsyncStartStopThread == null || !mRtmpMuxerAsyncStartStopThread.mIsRunning) {
            if ((!(mContext instanceof NewBroadCastPage) || ((NewBroadCastPage) mContext).mStatus != NewBroadCastPage.BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER
                    && ((NewBroadCastPage) mContext).mStatus != NewBroadCastPage.BroadCastStatus.STATE_TRANSITIONINNG_RECORD_WITH_UPLOAD_LATER)
                    && rtmp != null) {
                rtmpErrorCounter++;
                AppLibrary.log_e(TAG, "rtmpErrorCounter is " + rtmpErrorCounter);
                rtmp.stopBitrateChecks();
                rtmp.disconnect();
                if (rtmpErrorCounter <= 4 && !error.contains("QUIT")) {
                    asyncStartRtmpPublishing();
                } else {
                    rtmp = null;
                    if (mContext instanceof NewBroadCastPage) ((NewBroadCastPage) mContext).handleOnRtmpErrorDelayed();
                }
            }
        }
    }

    @Override
    public void BitrateIncreaseForUploadMode() {
        if (mRenderer != null)
            mRenderer.changeEncoder(768);
    }

    @Override
    public void onRecordingError(String error) {
        AppLibrary.log_e(TAG, String.format("RecordingMuxer error, need to stop: %s", error));
        if (mRecordingMuxer != null) {
            mRecordingMuxer.flushStop();
            mRecordingMuxer = null;
            mLastRecordedFilepath = "";
        }
        AppLibrary.log_e(TAG, "RecordingMuxer nullified");
    }

    @Override
    public void run() {
        if (publishing)
            stop("");
        else
            start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setCameraConfiguration();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLibrary.log_d(TAG, "Surface created");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void prepare() {
        AppLibrary.log_i(TAG, "This is called: " + displayRotation);
        textMessage.setTextColor(Color.parseColor("#FF0000"));
        holder = preview.getHolder();
        holder.addCallback(this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                if (data != null && data.containsKey("Message") && textMessage != null)
                    textMessage.setText(data.getString("Message"));
            }
        };
        mRenderer.requestReset();
        mSmartFocusMode = true;
        if (mCaptureResultHandler == null) {
            mCaptureResultHandlerThread = new CustomHandlerThread("CaptureResultHandlerThread");
            mCaptureResultHandler = mCaptureResultHandlerThread.getHandler();
        }
    }

    public void startPublishing() {
        if (!isPublishing()) {
            waitThread();
            asyncStart();
        }
    }

    @Override
    public void resumeView() throws Exception {
        AppLibrary.log_d(TAG, "onResume -- acquiring camera");
        if (preview != null) {
            if (mCaptureResultHandlerThread == null) {
                mCaptureResultHandlerThread = new CustomHandlerThread("CaptureResultHandlerThread");
                mCaptureResultHandler = mCaptureResultHandlerThread.getHandler();
            }
            waitThread();
            startCamera();
            if (camera == null)
                throw new Exception("Camera didn't start in ResumeView :(");
            if (publishing && rtmp != null) {
                rtmp.resume();
                rtmp.startBitrateChecks();
                rtmp.delayBitrateChecks(4000);
            }
            preview.onResume();
            displayRotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
            if (displayRotation % 2 == 0)
                mVideoBackgroundEnabled = true;
            setBackgroundVideoEnabled(mVideoBackgroundEnabled);
            AppLibrary.log_d(TAG, "onResume complete: " + mCameraPreviewWidth + "x" + mCameraPreviewHeight + " " + this);
        }
    }

    /**
     * Both pending runnables are cancelled first, so the last call wins. Enabling starts capture
     * at once, while disabling waits 300 ms.
     */
    public void setBackgroundVideoEnabled(boolean enabled) {
        mVideoBackgroundEnabled = enabled;
        if (mCaptureResultHandler == null) {
            Log.w(TAG, "setBackgroundVideoEnabled " + mVideoBackgroundEnabled + " but mCaptureResultHandler is null");
        } else {
            mCaptureResultHandler.removeCallbacks(mCaptureVideoBackgroundRunnable);
            mCaptureResultHandler.removeCallbacks(mCaptureVideoBackgroundDisableRunnable);
            if (mVideoBackgroundEnabled)
                mCaptureResultHandler.postDelayed(mCaptureVideoBackgroundRunnable, 0);
            else
                mCaptureResultHandler.postDelayed(mCaptureVideoBackgroundDisableRunnable, 300);
        }
    }

    @Override
    public void pauseView() {
        AppLibrary.log_d(TAG, "onPause -- releasing camera");
        stopCamera();
        if (publishing) {
            isCameraPaused = true;
            if (rtmp != null)
                rtmp.stopBitrateChecks();
        }
        if (preview != null) {
            mSurfaceTexture = null;
            preview.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.onPause();
                }
            });
            preview.onPause();
        }
        if (mCaptureResultHandlerThread != null) {
            mCaptureResultHandler.removeCallbacksAndMessages(null);
            mCaptureResultHandlerThread.quit();
            mCaptureResultHandlerThread = null;
            mCaptureResultHandler = null;
        }
        if (mCameraCapturer != null)
            mCameraCapturer.release();
        if (mDummyRenderer != null)
            mDummyRenderer.release();
        AppLibrary.log_d(TAG, "onPause complete " + publishing);
    }

    @Override
    public boolean isPublishing() {
        return publishing;
    }

    @Override
    public void actionPublish() {
        if (publishing) {
            waitThread();
            asyncStop("stopped");
        } else {
            waitThread();
            asyncStart();
        }
    }

    @Override
    public void destroy() {
        // The renderer and capturer go before the camera. Thread handlers are cleared before
        // quitting, so no queued camera or RTMP work runs afterwards.
        mRenderer.releaseGlRenderer();
        mRenderer.handlerThread.quit();
        if (mCaptureResultHandler != null)
            mCaptureResultHandler.removeCallbacksAndMessages(null);
        if (mCameraCapturer != null) {
            mCameraCapturer.destroy();
            mCameraCapturer = null;
        }
        stopCamera();
        mCameraHandler.clearControllerRef();
        if (mHandlerThread != null) {
            mHandlerThread.getHandler().removeCallbacksAndMessages(null);
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        // read once: stop() on the worker and destroy() on the main thread may both clear it
        CameraHandlerThread rtmpThread = mRtmpMuxerAsyncStartStopThread;
        if (rtmpThread != null) {
            rtmpThread.getHandler().removeCallbacksAndMessages(null);
            rtmpThread.quit();
            mRtmpMuxerAsyncStartStopThread = null;
        }
        // All references are cleared, so the controller cannot be resumed after this.
        BroadCastSettings.destroy();
        FilterManager.destroy();
        layout = null;
        preview = null;
        textMessage = null;
        mContext = null;
        mFilter = null;
        mTempFilter = null;
        mSound = null;
    }

    @Override
    public FilterManager getFilter() {
        AppLibrary.log_i(TAG, "get filter call");
        FilterManager instance;
        if (mFilter != null) {
            instance = FilterManager.getInstance(mFilter);
        } else {
            AppLibrary.log_i(TAG, "filters null");
            instance = mFilter;
        }
        return instance;
    }

    @Override
    public void setNewFilter(FilterManager manager) {
        if (mFilter != null && manager != null) {
            AppLibrary.log_i(TAG, "setting new filter");
            Camera.Parameters parameters = camera != null ? camera.getParameters() : null;
            if (camera != null && parameters != null) {
                if (NewBroadCastPage.colorfilters && manager.getColorEffect() != null) {
                    if (mTempFilter == null) {
                        parameters.setColorEffect(manager.getColorEffect());
                        AppLibrary.log_i(TAG, "color effect done " + mFilter.getColorEffect() + ":" + manager.getColorEffect());
                    } else if (!mTempFilter.getColorEffect().equals(manager.getColorEffect())) {
                        parameters.setColorEffect(manager.getColorEffect());
                        AppLibrary.log_i(TAG, "color effect done " + mFilter.getColorEffect() + ":" + manager.getColorEffect());
                    }
                }
                if (NewBroadCastPage.flashmode && manager.getFlashMode() != null) {
                    if (mTempFilter == null) {
                        parameters.setFlashMode(manager.getFlashMode());
                        AppLibrary.log_i(TAG, "Flash mode done 1 " + mFilter.getFlashMode() + ":" + manager.getFlashMode());
                    } else if (!mTempFilter.getFlashMode().equals(manager.getFlashMode())) {
                        parameters.setFlashMode(manager.getFlashMode());
                        AppLibrary.log_i(TAG, "Flash mode done 2" + mFilter.getFlashMode() + ":" + manager.getFlashMode());
                    }
                }
                try {
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    AppLibrary.log_e(TAG, "Exception in setting filters: " + e.toString());
                    e.printStackTrace();
                }
            }
            mTempFilter = FilterManager.getInstance(manager);
        } else {
            AppLibrary.log_e(TAG, "Filters are not initialized yet.");
        }
    }

    @Override
    public void setStreamKey(String streamKey, String format) {
        if (!publishing) {
            mSettings = BroadCastSettings.getInstance(BroadCastSettings.qualityFromFormat(format));
            String rtmpIp = mContext instanceof NewBroadCastPage ? ((NewBroadCastPage) mContext).getRTMPIP() : null;
            if (rtmpIp != null)
                rtmpUrl = "rtmp://" + rtmpIp + "/live" + format + "_v1/" + streamKey;
            else
                rtmpUrl = "rtmp://203.0.113.10/live" + format + "_v1/" + streamKey;
        }
    }

    public void sendRestartSignal(BroadCastSignals.RestartBroadCastSignal signal) {
        // Asks for one current frame at frequency 2 with camera filter −1. The capture thread
        // blurs it and runs restartController, while without a capturer the restart happens
        // immediately on this thread.
        mRSSignal = signal;
        mCaptureMode |= CAPTURE_MODE_CURRENT_FRAME;
        if (mCameraCapturer != null) {
            mCameraCapturer.setCaptureFrequency(2);
            mCameraCapturer.setCaptureEnabled(true);
            mRenderer.setCameraFilter(-1);
            mRenderer.setCapturing(true);
        } else {
            restartController();
        }
    }

    private void actualRestartController(BroadCastSignals.RestartBroadCastSignal signal) {
        // Proceeds only when a camera change has a second camera to go to and something changes (a
        // quality or a camera). A quality-only restart also pauses and resumes the GL view, and a
        // camera change mirrors the preview for odd ids and resets zoom.
        if (signal == null) {
            Log.e(TAG, "RSSignal is null");
        } else {
            String quality = signal.getQuality();
            boolean changeCamera = signal.isChangeCamera();
            if ((!changeCamera || mSettings.deviceCameraCount() > 1) && (quality != null || changeCamera)) {
                AppLibrary.log_d(TAG, "stopping camera");
                if (!changeCamera) {
                    if (mCameraCapturer != null)
                        mCameraCapturer.release();
                    waitThread();
                    preview.onPause();
                }
                stopCamera();
                AppLibrary.log_d(TAG, "loading new settings");
                if (quality != null)
                    mSettings = BroadCastSettings.getInstance(quality);
                mSettings.swapCamera(changeCamera);
                if (changeCamera) {
                    mZoomLevel = 1.0f;
                    mRenderer.setFlipped(mSettings.getCameraId() % 2 != 0);
                    mRenderer.setZoom(1.0f);
                }
                if (mRSSignal.getStreamFormat() != null && mRSSignal.getStreamKey() != null) {
                    // setStreamKey keeps the key while publishing, so the running publisher is moved to the new one
                    String publishedUrl = rtmpUrl;
                    boolean wasPublishing = publishing;
                    publishing = false;
                    setStreamKey(mRSSignal.getStreamKey(), mRSSignal.getStreamFormat());
                    publishing = wasPublishing;
                    if (publishing && rtmp != null && !rtmpUrl.equals(publishedUrl))
                        rtmp.moveTo(rtmpUrl);
                }
                AppLibrary.log_d(TAG, "restarting camera with settings");
                if (!changeCamera)
                    preview.onResume();
                mRenderer.setPendingRestart(true);
                startCamera();
                if (changeCamera) {
                    Log.d(TAG, "Camera changed, so sending new render params");
                    mRenderer.reapplyPreview();
                }
                // If no camera opened, the page is asked to switch cameras again.
                if (camera == null)
                    ((NewBroadCastPage) mContext).switchCameraClicked();
                AppLibrary.log_d(TAG, "restart done, now start broadcasting");
            }
        }
    }

    final void restartController() {
        BroadCastSignals.RestartBroadCastSignal signal = mRSSignal;
        actualRestartController(signal);
        // A signal sent while this restart ran waits for its own capture, so only this one is cleared.
        if (mRSSignal == signal)
            mRSSignal = null;
    }

    @Override
    public void restartController(BroadCastSignals.RestartBroadCastSignal signal) {
        if (mSettings.deviceCameraCount() > 1)
            sendRestartSignal(signal);
    }

    private void queueRendererResuming() {
        final int width = previewSize.width;
        final int height = previewSize.height;
        preview.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setCameraPreviewSize(width, height);
            }
        });
    }

    final void handleSetSurfaceTexture(SurfaceTexture surfaceTexture) {
        // Ignored after an error. Without an open camera the texture is kept for startCamera; a
        // failed preview start clears it and reports through onAudioError before any face
        // detection is set up.
        AppLibrary.log_d(TAG, "handleSetSurfaceTexture");
        if (!isError) {
            surfaceTexture.setOnFrameAvailableListener(this);
            if (camera == null) {
                mSurfaceTexture = surfaceTexture;
            } else {
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    mSurfaceTexture = surfaceTexture;
                    camera.startPreview();
                } catch (Exception e) {
                    mSurfaceTexture = null;
                    onAudioError(e.toString());
                    AppLibrary.log_e(TAG, "Camera start preview failed at handleSetSurfaceTexture()");
                    return;
                }
            }
            if (mVisionFeaturesEnabled)
                setupFaceDetection();
        }
    }

    BroadCastSignals.RestartBroadCastSignal mRSSignal;
    NewBroadCastPage.BroadCastStatus status;

    /**
     * called when a frame is available
     */
    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Both renderers are told about each new camera frame: the GL preview renders it and the
        // dummy renderer feeds its own consumer.
        mRenderer.notifyFrameAvailable();
        mDummyRenderer.frameAvailable();
    }

    @Override
    public void onEncoderCreated() {
        sVideoEncoder.getEncoder().setCallback(this);
    }

    private String getSmallestFoundType1NALPreferencesKey() {
        return mCameraPreviewWidth != 0 && mCameraPreviewHeight != 0 && mSettings != null && mSettings.videoBitRate != 0
                && mCameraPreviewFrameRate != 0
                ? "SmallestType1NAL-" + mCameraPreviewWidth + "x" + mCameraPreviewHeight + "-" + mSettings.videoBitRate
                + "-" + mCameraPreviewFrameRate : "";
    }

    private void readSmallestFoundType1NALFromPreferences() {
        if (!getSmallestFoundType1NALPreferencesKey().isEmpty()) {
            String stored = preferences.getString(getSmallestFoundType1NALPreferencesKey(), null);
            if (stored != null && !stored.isEmpty()) {
                smallestFoundType1NAL = Base64.decode(stored, Base64.NO_WRAP);
                AppLibrary.log_d(TAG, "Read smallestFoundType1NAL! NAL size: " + smallestFoundType1NAL.length);
            } else {
                smallestFoundType1NAL = null;
            }
        }
    }

    private void saveSmallestFoundType1NALInPreferences() {
        if (!getSmallestFoundType1NALPreferencesKey().isEmpty() && smallestFoundType1NAL != null) {
            byte[] currentNAL = smallestFoundType1NAL;
            readSmallestFoundType1NALFromPreferences();
            if (smallestFoundType1NAL == null || currentNAL.length < smallestFoundType1NAL.length) {
                String encoded = Base64.encodeToString(currentNAL, 0, currentNAL.length, Base64.NO_WRAP);
                if (encoded != null || !encoded.isEmpty()) {
                    this.editor.putString(getSmallestFoundType1NALPreferencesKey(), encoded);
                    this.editor.commit();
                    AppLibrary.log_d(TAG, "Saved smallestFoundType1NAL! NAL size: " + currentNAL.length);
                }
            }
        }
    }

    private void startListeningSensors() {
        // From API 19 the listener takes a maximum report latency of 37500 µs beside the 150000 µs
        // period. Events are delivered on mSensorHandler, and the timestamp is reset so that the
        // first dt is measured from registration.
        if (Build.VERSION.SDK_INT > 18) {
            mSensorManager.registerListener(mSensorEventListener, mAcceleroSensor, SENSOR_UPDATE_INTERVAL * 1000,
                    SENSOR_UPDATE_INTERVAL * 250, mSensorHandler);
        } else {
            mSensorManager.registerListener(mSensorEventListener, mAcceleroSensor, SENSOR_UPDATE_INTERVAL * 1000,
                    mSensorHandler);
        }
        mPrevTimeStamp = System.nanoTime();
    }

    private void stopListeningSensors() {
        if (mSensorManager != null)
            mSensorManager.unregisterListener(mSensorEventListener);
    }

    /**
     * Uses linear acceleration, which has gravity removed. Each event adds acceleration×dt to
     * mVel; for example, 2 m/s² over 0.15 s adds 0.3. It then posts the focus evaluation.
     */
    private void initiateSensors() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mAcceleroSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                mCurrTimeStamp = System.nanoTime();
                float dt = (mCurrTimeStamp - mPrevTimeStamp) / 1000000000.0f;
                mPrevTimeStamp = mCurrTimeStamp;
                for (int axis = 0; axis < 3; axis++) {
                    mLinearAcceleration[axis] = event.values[axis];
                    mRawVel[axis] = mLinearAcceleration[axis] * dt;
                    mVel[axis] += mRawVel[axis];
                }
                if (mSensorHandler != null)
                    mSensorHandler.post(mSmoothFocusRunnable);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    @Override
    public boolean isRecorderRunning() {
        return mRecordingMuxer != null && !mRecordingMuxer.errored();
    }

    @Override
    public Thread isThreadWorking() {
        return thread;
    }

    /**
     * Runs the camera opening and the RTMP start/stop work off the caller's thread
     */
    class CameraHandlerThread extends HandlerThread {

        private Handler mHandler;
        volatile boolean mIsRunning = false;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            mHandler = new Handler(getLooper());
        }

        Handler getHandler() {
            return mHandler;
        }

        synchronized void notifyCameraOpened() {
            notify();
        }

        // the caller holds this object's lock and waits until the camera is opened
        void openCamera() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    oldOpenCamera();
                    notifyCameraOpened();
                }
            });
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w(TAG, "Interrupted while opening camera");
            }
        }
    }

    /**
     * Processes captured frames off the GL thread
     */
    class CustomHandlerThread extends HandlerThread {

        private Handler mHandler;

        CustomHandlerThread(String name) {
            super(name);
            start();
            mHandler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_HANDLE_CAPTURE:
                            handleCaptureFrame();
                            break;
                        case MSG_HANDLE_CAPTURE_FILTER:
                            handleCaptureFrame(msg.arg1);
                            break;
                        case MSG_PROCESS_FRAME:
                            handleProcessFrame((Bitmap) msg.obj);
                            break;
                        case MSG_PROCESS_THUMBNAIL:
                            handleProcessThumbnail();
                            break;
                        case MSG_PROCESS_FILTER:
                            handleProcessFilterImage((Bitmap) msg.obj, msg.arg1);
                            break;
                        case MSG_PROCESS_VIDEO_BACKGROUND:
                            handleProcessVideoBackground((Bitmap) msg.obj);
                            break;
                        case MSG_PROCESS_CURRENT_FRAME:
                            restartController();
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        Handler getHandler() {
            return mHandler;
        }
    }

    /**
     * re-focuses the camera when no capture is running
     */
    Runnable mCameraFocusRunnable = new Runnable() {

        @Override
        public void run() {

            try {
                if (camera == null)
                    newOpenCamera();
            } catch (Exception e) {

            }
            if (camera != null) {

                if ((mCaptureMode & CAPTURE_MODE_FACE) > 0 || (mCaptureMode & CAPTURE_MODE_THUMBNAIL) > 0 || (mCaptureMode & CAPTURE_MODE_GIF) > 0 ||
                        (mCaptureMode & CAPTURE_MODE_BACKGROUND) > 0 || (mCaptureMode & CAPTURE_MODE_FILTER) > 0 ||
                        (mCaptureMode & CAPTURE_MODE_CURRENT_FRAME) > 0)
                    return;

                mSensorHandler.post(mSharpOnceFocusRunnable);
            }
        }
    };
    /**
     * handler to handle filter trigger
     */
    Runnable mFilterCaptureRunnable = new Runnable() {

        @Override
        public void run() {

            if (mCameraCapturer != null) {

                mCaptureMode |= CAPTURE_MODE_FILTER;
                mCameraCapturer.setCaptureFrequency(6);
                if (mCameraCapturer.isCaptureEnabled()) {
                    mCameraCapturer.resetBitmapQueue();
                }
                mCameraCapturer.setCaptureEnabled(true);
                mCameraCapturer.setCaptureFrequency(6);
                mCameraCapturer.setFilter(1 + mCurrentCaptureFilter);
                mRenderer.setCapturing(true);
            }
        }
    };
    /**
     * handler to handle Video background trigger
     */
    Runnable mCaptureVideoBackgroundRunnable = new Runnable() {

        @Override
        public void run() {

            mCaptureMode |= CAPTURE_MODE_BACKGROUND;
            if (mCapturedBitmapConsumerQueue != null)
                mCapturedBitmapConsumerQueue.clear();
            if (mCameraCapturer != null) {

                mSensorHandler.post(mGIFCaptureRunnable);
                if (mCaptureMode >= CAPTURE_MODE_THUMBNAIL) {
                    if ((mCaptureMode & CAPTURE_MODE_GIF) > 0)
                        mCaptureMode &= ~CAPTURE_MODE_GIF;
                }
                mCameraCapturer.setCaptureFrequency(6);
                if (mCameraCapturer.isCaptureEnabled()) {
                    mCameraCapturer.resetBitmapQueue();
                }
                mCameraCapturer.setCaptureEnabled(true);
                mCameraCapturer.setFilter(0);
                mRenderer.setCapturing(true);
            }
        }
    };
    /**
     * handler to stop the video background capture
     */
    Runnable mCaptureVideoBackgroundDisableRunnable = new Runnable() {

        @Override
        public void run() {
            if (mCameraCapturer != null) {

                mCaptureMode &= ~CAPTURE_MODE_BACKGROUND;
                mCameraCapturer.setCaptureFrequency(10);
                mRenderer.setCapturing(false);
                mCameraCapturer.setCaptureEnabled(false);
                mCameraCapturer.setFilter(0);
            }
        }
    };
    /**
     * handler to handle GIF capture
     */
    Runnable mGIFCaptureRunnable = new Runnable() {

        @Override
        public void run() {

            if (mCameraCapturer != null) {

                mCameraCapturer.setCaptureFrequency(6);
                if (mCameraCapturer.isCaptureEnabled())
                    mCameraCapturer.resetBitmapQueue();
                mCameraCapturer.setCaptureEnabled(true);
                mRenderer.setCapturing(true);
            }
        }
    };

    /**
     * Posted 1.5 s after CaptureImage. If the thumbnail is still the only mode, it refocuses and
     * restarts capture with a fresh queue so that a sharper frame can be taken.
     */
    Runnable mImageCaptureLifecycleRunnable = new Runnable() {

        @Override
        public void run() {

            AppLibrary.log_d(TAG, "Triggering default capture :: mCaptureMode : " + mCaptureMode);
            if ((mCaptureMode == CAPTURE_MODE_THUMBNAIL) && (mCameraCapturer != null)) {

                if (mCapturedBitmapConsumerQueue != null) {
                    mCapturedBitmapConsumerQueue.clear();
                }

                mSensorHandler.post(mSharpOnceFocusRunnable);
                mCameraCapturer.setCaptureFrequency(6);
                if (mCameraCapturer.isCaptureEnabled()) {
                    mCameraCapturer.resetBitmapQueue();
                }
                mCameraCapturer.setCaptureEnabled(true);
            }
        }
    };

    /**
     * Used when the capture pipeline isn't available. One preview frame is converted from NV21 to
     * JPEG at quality 100, decoded, cropped, and saved at quality 85 before upload.
     */
    public void OldCaptureImage(final String imageName) {

        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        String imagename = date + "_" + today.hour + today.minute + today.second + ".jpg";
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(sdCard, "/StreamApp/");
        dir.mkdirs();
        file = new File(dir, imagename);

        if (camera != null) {

            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {

                @Override
                public void onPreviewFrame(final byte[] data, Camera camera) {

                    if (camera == null)
                        return;

                    Camera.Size camFrameSize = camera.getParameters().getPreviewSize();
                    int w = camFrameSize.width;
                    int h = camFrameSize.height;

                    YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
                    ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(new Rect(0, 0, w, h), 100, jpegStream);
                    byte[] jpegByteArray = jpegStream.toByteArray();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);
                    // perform crop and compress to JPEG format
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Matrix matrix = new Matrix();

                    // For 640×480 the difference is 160, so the crop is x = 80, width 160, full
                    // height. A portrait frame is cut to a band starting at difference/4 with
                    // height equal to the difference.
                    int baseCropHeight = width > height ? width - height : height - width;
                    if (width < height) {

                        height = width * 480 / 640;
                        bitmap = Bitmap.createBitmap(bitmap, 0, baseCropHeight / 4, width, baseCropHeight, matrix, true);
                    } else if (width > height) {

                        width = height * 853 / 480;
                        bitmap = Bitmap.createBitmap(bitmap, baseCropHeight / 2, 0, baseCropHeight, height, matrix, true);
                    }

                    ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayBitmapStream);
                    byte[] byteArray = byteArrayBitmapStream.toByteArray();

                    FileOutputStream fos;
                    try {

                        fos = new FileOutputStream(file);
                        fos.write(byteArray);
                        fos.close();
                        AppLibrary.log_d("Track", "Successfully wrote file");
                        uploadThumbnail(imageName);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private GLSurfaceView preview;

    private String mThumbnailCaptureImageName;

    @Override
    public void CaptureImage(final String imageName) {

        if (mCameraCapturer != null && mCaptureResultHandler != null) {
            Log.d(TAG, "Starting Image Capture for thumbnail");
            mThumbnailStaticBitmap =
                    mThumbnailNonStaticBitmap = null;
            mCaptureResultHandler.postDelayed(mImageCaptureLifecycleRunnable, 1500);
            // with no face found by then, the still or moving frame makes the thumbnail
            mCaptureResultHandler.postDelayed(new StreamingActionControllerKitKat$13(this), 3000);
            mCaptureMode |= CAPTURE_MODE_THUMBNAIL;
            if (mCapturedBitmapConsumerQueue != null)
                mCapturedBitmapConsumerQueue.clear();
            mSensorHandler.postDelayed(mSharpOnceFocusRunnable, 0);

            mThumbnailCaptureImageName = imageName;
            Log.d(TAG, "thumbnail image name set as " + mThumbnailCaptureImageName);
            mCameraCapturer.setCaptureFrequency(6);
            if (mCameraCapturer.isCaptureEnabled())
                mCameraCapturer.resetBitmapQueue();
            mCameraCapturer.setCaptureEnabled(true);
            mCameraCapturer.setFilter(0);
            mRenderer.setCapturing(true);
        } else
            OldCaptureImage(imageName);
    }

    Upload upload;
    private Thread uploadThread;

    final void uploadThumbnail(final String imageName) {

        NewBroadCastPage.eventThumbnailUrl = "event/mobile/" + imageName + ".jpg";
        upload = ((NewBroadCastPage) mContext).getTransferManager().upload("streamapp.images", "event/mobile/" + imageName + ".jpg", file);
        uploadThread = new Thread() {
            public void run() {
                try {
                    upload.waitForUploadResult();
                    thumbnailUploadRequest(imageName);

                } catch (InterruptedException e) {

                }
            }
        };
        uploadThread.setPriority(Thread.MAX_PRIORITY);
        uploadThread.start();
    }

    private RequestManager.OnRequestFinishCallback thumbnailUploadCallback =
            new RequestManager.OnRequestFinishCallback() {

                public void onRequestFinish(Activity context, int errorCode, String apiEndpoint,
                                            JSONObject args, boolean success, JSONObject jsonData) {

                    AppLibrary.log_d(TAG, "Thumbnail upload request finished, success: " + success);
                }

                @Override
                public void onBindParams(boolean success, Object response) {
                    onRequestFinish(mContext, 0, null, null, success, null);
                }

                @Override
                public boolean isDestroyed() {
                    return false;
                }
            };

    public void thumbnailUploadRequest(String fileName) {

        if (mContext != null & NewBroadCastPage.isBroadcastStarted) {

            String imagePath = "event/mobile/" + fileName + ".jpg";

            List<NameValuePair> argList = new ArrayList<>();
            argList.add(new BasicNameValuePair("imagePath", imagePath));
            argList.add(new BasicNameValuePair("streamId", ((NewBroadCastPage) mContext).getStreamId()));

            AppLibrary.log_d(TAG, "image path is:- " + imagePath);
            AppLibrary.log_d(TAG, "stream Id is:- " + ((NewBroadCastPage) mContext).getStreamId());
            RequestManager.makePostRequest(mContext, RequestManager.THUMBNAIL_UPLOAD_REQUEST, RequestManager.THUMBNAIL_UPLOAD_RESPONSE, null, argList, new StreamingActionControllerKitKat$16(this));
        }
    }

    /**
     * Tries candidates in order: the SECONDARY_STORAGE path, then a writable /mnt entry whose name
     * pairs sd/ext/card other than sdcard0 (for example "extsdcard"), then public Movies. Each
     * gets a StreamApp folder. DCIM/StreamApp is the last fallback and its writability is not
     * checked.
     */
    private void setupOutputDirectoryForRecordedFile() {

        String externalSDCardPath = System.getenv("SECONDARY_STORAGE");
        if (externalSDCardPath == null || externalSDCardPath.isEmpty()) {
            externalSDCardPath = "";
        } else {
            File externalStorageFile = new File(externalSDCardPath);
            if (externalStorageFile == null || !externalStorageFile.exists()) {
                externalSDCardPath = "";
            } else {
                externalSDCardPath += "/Movies/StreamApp";
                File streamAppDir = new File(externalSDCardPath);
                streamAppDir.mkdirs();
                if (!streamAppDir.exists() || !streamAppDir.canWrite()) {
                    externalSDCardPath = "";
                }
            }
        }

        if (externalSDCardPath == null || externalSDCardPath.isEmpty()) {
            File externalStorageFile = new File("/mnt/");
            if (externalStorageFile != null && externalStorageFile.exists() && externalStorageFile.isDirectory()) {
                String[] fileArray = externalStorageFile.list();
                for (int i = 0; i < fileArray.length; i++) {
                    String fileName = fileArray[i].toLowerCase();
                    if (((fileName.contains("sd") && fileName.contains("card")) ||
                            (fileName.contains("sd") && fileName.contains("ext")) ||
                            (fileName.contains("ext") && fileName.contains("card")))
                            && !fileName.equals("sdcard0")) {
                        File tempFile = new File(externalStorageFile.getPath() + "/" + fileArray[i]);
                        if (tempFile != null && tempFile.canWrite()) {
                            externalSDCardPath = externalStorageFile.getPath() + "/" + fileArray[i] + "/Movies/StreamApp";
                            externalStorageFile = new File(externalSDCardPath);
                            externalStorageFile.mkdirs();
                            if (!externalStorageFile.exists() || !externalStorageFile.canWrite()) {
                                externalSDCardPath = "";
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (externalSDCardPath == null || externalSDCardPath.isEmpty()) {
            externalSDCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
            externalSDCardPath += "/StreamApp";
        }

        File externalStorageFile = new File(externalSDCardPath);
        externalStorageFile.mkdirs();
        if (!externalStorageFile.exists() || !externalStorageFile.canWrite()) {
            externalSDCardPath = "";
        }

        if (externalSDCardPath == null || externalSDCardPath.isEmpty()) {
            externalSDCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
            externalSDCardPath += "/StreamApp";
            externalStorageFile = new File(externalSDCardPath);
            externalStorageFile.mkdirs();
        }

        mOutputDir = externalStorageFile.getPath();
    }

    private void checkAndRenameRecordedFile(String originalPath) {

        if (mContext instanceof NewBroadCastPage) {
            String eventName = ((NewBroadCastPage) mContext).getEventName();
            String eventId = ((NewBroadCastPage) mContext).getEventId();

            if (!eventName.isEmpty() && !eventId.isEmpty() && eventName != null && eventId != null &&
                    originalPath != null && !originalPath.isEmpty()) {

                if (originalPath.contains(eventId)) {
                    File originalFile = new File(originalPath);
                    if (originalFile.exists()) {
                        String properName = eventName.replaceAll("[^a-zA-Z0-9.-]", "_");
                        String newPath = originalPath.replaceAll(eventId, properName);
                        if (originalFile.renameTo(new File(newPath))) {
                            mLastRecordedFilepath = newPath;
                        }
                    }
                }
            }
        }
    }

    public static String getLastRecordedFilepath() {

        if (mLastRecordedFilepath != null && !mLastRecordedFilepath.isEmpty()) {
            File recordedFile = new File(mLastRecordedFilepath);
            if (recordedFile != null && recordedFile.exists()) {
                return mLastRecordedFilepath;
            }
        }

        return "";
    }

    private boolean mVisionFeaturesEnabled;
    private com.google.android.gms.vision.face.FaceDetector mFaceDetector;
    /**
     * Highest-priority thumbnail source. While set, thumbnail-only frames skip face detection, and
     * handleProcessThumbnail clears it.
     */
    Bitmap mThumbnailFaceBitmap;

    @Override
    public String getRecordingDirectory() {

        return mOutputDir;
    }

    public RecordingMuxer getRecordingMuxer() {
        return mRecordingMuxer;
    }
}
