/*
 * Opens the camera on a dedicated looper thread, started in its constructor, so that a caller can
 * post the open and block until it has run.
 */
package com.privono.android.broadcast;

import android.os.Handler;
import android.os.HandlerThread;

import com.privono.android.util.AppLibrary;

class CameraHandlerThread extends HandlerThread {
    private static final String TAG = "StreamingActionControllerLegacy";

    Handler handler = null;
    final StreamingActionControllerLegacy legacy;

    CameraHandlerThread(StreamingActionControllerLegacy c) {
        super("CameraHandlerThread");
        legacy = c;
        start();
        // getLooper blocks until the started thread has prepared its looper, so the handler must
        // be made after start().
        handler = new Handler(getLooper());
    }

    synchronized void signal()
    {
        notify();
    }

    void openCameraAndWait()
    {
        handler.post( new Runnable() {
            @Override
            public void run() {
                legacy.oldOpenCamera();
                // Wakes the caller blocked in openCameraAndWait once the open has returned.
                signal();
            }
        });
        try
        {
            wait();
        }
        catch (InterruptedException e)
        {
            AppLibrary.log_e(TAG, "wait was interrupted");
        }
    }
}
