/*
 * Starts a named looper thread and binds a CameraCaptureHandler to it; start() must come before
 * getLooper(), which would otherwise return null.
 */
package com.privono.android.broadcast;

import android.os.Handler;
import android.os.HandlerThread;

class CameraCaptureThread extends HandlerThread {

    Handler handler = null;

    CameraCaptureThread(CameraCapture capture, String name) {
        super(name);
        start();
        handler = new CameraCaptureHandler(capture, getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}
