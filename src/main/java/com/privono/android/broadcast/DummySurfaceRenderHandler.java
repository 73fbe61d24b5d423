/*
 * Dispatches messages on the dummy renderer's thread to a DummySurfaceRenderer held weakly, so
 * once it is collected, messages are logged and dropped. Codes 1, 2 and 5 call prepare,
 * frame-available and release, code 4 is accepted and ignored, and any other code throws.
 */
package com.privono.android.broadcast;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class DummySurfaceRenderHandler extends Handler {
    private WeakReference<DummySurfaceRenderer> rendererRef;

    public DummySurfaceRenderHandler(DummySurfaceRenderer renderer, Looper looper) {
        super(looper);
        rendererRef = new WeakReference<DummySurfaceRenderer>(renderer);
    }

    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;
        Object obj = inputMessage.obj;

        DummySurfaceRenderer surfaceRenderer = rendererRef.get();
        if (surfaceRenderer == null) {
            Log.w("DummySurfaceRenderer", "DummySurfaceRenderer handleMessage: surfaceRenderer is null");
            return;
        }

        switch (what) {
            case 1:
                // obj must be an EGLContext, otherwise this throws ClassCastException.
                surfaceRenderer.handlePrepareCameraCapture((EGLContext) obj);
                break;
            case 2:
                surfaceRenderer.handleFrameAvailable();
                break;
            case 4:
                // Listed so that this code does nothing instead of reaching the throwing default.
                break;
            case 5:
                surfaceRenderer.handleRelease();
                break;
            default:
                throw new RuntimeException("Unhandled msg what=" + what);
        }
    }
}
