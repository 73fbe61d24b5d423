/*
 * Runs on a capture thread's looper and turns each message code into a call on the CameraCapture
 * it serves, unpacking arguments from arg1, arg2 or obj. The capture is held weakly, so once it is
 * collected, later messages are logged and dropped instead of keeping it alive. Any unknown code
 * throws on the handler thread, so a sender using a code not listed here fails at once.
 */
package com.privono.android.broadcast;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class CameraCaptureHandler extends Handler {
    private WeakReference<CameraCapture> captureRef;

    public CameraCaptureHandler(CameraCapture capture, Looper looper) {
        super(looper);
        captureRef = new WeakReference<CameraCapture>(capture);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;
        Object obj = inputMessage.obj;

        CameraCapture cameraCapturer = captureRef.get();
        if (cameraCapturer == null) {
            Log.w("CameraCapture", "CameraCapture handleMessage: cameraCapturer is null");
            return;
        }

        switch (what) {
            case 1:
                // obj must be an EGLContext here; any other type throws ClassCastException.
                cameraCapturer.handlePrepareCameraCapture((EGLContext) obj);
                break;
            case 8:
                int frequency = inputMessage.arg1;
                cameraCapturer.handleSetCaptureFrequency(frequency);
                break;
            case 2:
                cameraCapturer.handleFrameAvailable();
                break;
            case 11:
                int enabled = inputMessage.arg1;
                // Any non-zero arg1 enables capture, so 1 and -1 both give true.
                cameraCapturer.handleCaptureEnabled(enabled != 0);
                break;
            case 7:
                cameraCapturer.handleSetFilter(inputMessage.arg1);
                break;
            case 14:
                int scaleInt = inputMessage.arg1;
                // The scale arrives as a fixed-point integer with four decimal places, so arg1
                // 15000 gives 1.5f; values finer than 0.0001 cannot be carried.
                float scale = scaleInt / 10000.0f;
                cameraCapturer.handleSetScale(scale);
                break;
            case 21:
                int width = inputMessage.arg1;
                int height = inputMessage.arg2;
                cameraCapturer.handleSetPreviewParams(width, height);
                break;
            case 15:
                int previewWidth = inputMessage.arg1;
                int previewHeight = inputMessage.arg2;
                cameraCapturer.handleUpdateCameraPreviewSize(previewWidth, previewHeight);
                break;
            case 12:
                cameraCapturer.handleRelease();
                break;
            case 13:
                cameraCapturer.handleDestroy();
                break;
            case 23:
                int swappable = inputMessage.arg1;
                // Unlike the enable flag above, only positive values count as true, so a negative
                // arg1 gives false.
                cameraCapturer.handleSetSwappable(swappable > 0);
                break;
            case 22:
                cameraCapturer.handleResetQueue();
                break;
            default:
                throw new RuntimeException("Unhandled msg what=" + what);
        }
    }
}
