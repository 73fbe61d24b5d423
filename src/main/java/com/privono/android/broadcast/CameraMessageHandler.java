/*
 * Dispatches messages for a StreamingActionControllerKitKat on the looper of the thread that
 * constructs it, since no looper is passed. Its one accepted code starts publishing and then hands
 * the message's SurfaceTexture to the controller, in that order; other codes throw.
 */
package com.privono.android.broadcast;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;

import com.privono.android.util.AppLibrary;

import java.lang.ref.WeakReference;

class CameraMessageHandler extends Handler {
    private WeakReference<StreamingActionControllerKitKat> controllerRef;

    public CameraMessageHandler(StreamingActionControllerKitKat controller) {
        controllerRef = new WeakReference<StreamingActionControllerKitKat>(controller);
    }

    /**
     * After this, every later message logs an error and returns without touching the controller.
     */
    public void clearControllerRef() {
        controllerRef.clear();
    }

    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;
        AppLibrary.log_d("StreamingActionControllerKitKat", "CameraHandler [" + this + "]: what=" + what);

        StreamingActionControllerKitKat streamingActionController = controllerRef.get();
        if (streamingActionController == null) {
            AppLibrary.log_e("StreamingActionControllerKitKat", "CameraHandler.handleMessage: activity is null");
            return;
        }

        switch (what) {
            case 0:
                streamingActionController.startPublishing();
                // obj must be a SurfaceTexture or null; another type throws ClassCastException
                // after publishing has already started.
                streamingActionController.handleSetSurfaceTexture((SurfaceTexture) inputMessage.obj);
                break;
            default:
                throw new RuntimeException("unknown msg " + what);
        }
    }
}
