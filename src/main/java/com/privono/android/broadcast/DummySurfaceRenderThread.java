/*
 * Starts a named looper thread and attaches a DummySurfaceRenderHandler to it, calling start()
 * first because getLooper() needs a running thread.
 */
package com.privono.android.broadcast;

import android.os.Handler;
import android.os.HandlerThread;

class DummySurfaceRenderThread extends HandlerThread {

    Handler handler = null;

    DummySurfaceRenderThread(DummySurfaceRenderer renderer, String name) {
        super(name);
        start();
        handler = new DummySurfaceRenderHandler(renderer, getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}
