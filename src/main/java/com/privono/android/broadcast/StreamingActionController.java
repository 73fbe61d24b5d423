package com.privono.android.broadcast;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.widget.TextView;

import com.privono.android.signals.BroadCastSignals;

import java.io.File;

/**
 * State and interface shared by the broadcast controllers: camera, codecs and RTMP muxer, driven by the broadcast
 * pages. The worker thread runs this (start or stop, by publishing); the codecs and the muxer report back here.
 */
public abstract class StreamingActionController implements Runnable, SurfaceHolder.Callback,
        RtmpMuxer.Callback, IAudioCodec.Callback, IVideoCodec.Callback {

    /** Prefix of the camera property keys in the preferences. */
    static final String SharedPreferencesIdentity = "CameraProperties_";

    Camera camera;
    RtmpMuxer rtmp;
    boolean publishing;
    BroadCastSettings mSettings;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    PreviewLayout layout;
    TextView textMessage;
    Handler handler;
    Thread thread;
    String rtmpUrl;
    long audioBytes, videoBytes, lastByteUpdateTime;
    IAudioCodec audioCodec;
    IVideoCodec mVideoCodec;
    SurfaceHolder holder;
    Camera.Size previewSize;
    int displayOrientation, displayRotation;
    String mCameraPreviewSize;
    int mCameraPreviewFrameRate;
    double mCameraPreviewAspectRatio;
    int mCameraPreviewWidth, mCameraPreviewHeight;
    SparseArray<CameraProperties> mCameraProperties;
    String smoothFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    File file;
    boolean stored;

    /** Preview settings found for one camera id, kept in the preferences. */
    static class CameraProperties {
        String mPreviewSize;
        int mPreviewFrameRate;
        double mPreviewAspectRatio;
        int mPreviewWidth, mPreviewHeight;
        boolean stored;
    }

    public abstract void startCamera();

    public abstract void stopCamera();

    public abstract void prepare();

    public abstract void resumeView() throws Exception;

    public abstract void pauseView();

    public abstract void destroy();

    public abstract boolean isPublishing();

    public abstract void actionPublish();

    public abstract void setStreamKey(String streamKey, String format);

    public abstract void restartController(BroadCastSignals.RestartBroadCastSignal signal);

    public abstract FilterManager getFilter();

    public abstract void setNewFilter(FilterManager manager);

    public abstract void CaptureImage(String imageName);

    public abstract String getRecordingDirectory();

    public abstract Thread isThreadWorking();

    public abstract void destroyThread();

    public abstract boolean isRecorderRunning();

    public abstract void startRecording();

    public abstract void continueWithoutPopups();

    public abstract void BitrateIncreaseForUploadMode();

    public abstract void asyncStopRtmpPublishing();
}
