/*
 * Runs capture results on the given looper and forwards each message code to the matching
 * controller method. The controller is held weakly, so queued messages do not keep it alive; once
 * it is gone, messages are logged and dropped. Codes 1, 4 and 6 expect a Bitmap in obj, code 5
 * takes either a Bitmap or a float array, and code 3 is accepted but ignored.
 */
package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

class CaptureResultHandler extends Handler{
    private static final String TAG = "StreamingActionControllerKitKat";

    private WeakReference<StreamingActionControllerKitKat> controllerRef;
    public CaptureResultHandler(StreamingActionControllerKitKat controller, Looper looper){
        super(looper);
        controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message msg) {
        int what =  msg.what;
        Object objectArg = msg.obj;
        StreamingActionControllerKitKat controller = controllerRef.get();
        if(controller == null){
            Log.w(TAG, "CameraCapture handleMessage: cameraCapturer is null");
        } else{
            switch (what){
                case 1:
                    controller.handleProcessFrame((Bitmap)objectArg);
                    break;
                case 2:
                    controller.handleProcessThumbnail();
                    break;
                case 3:
                    break;

                case 4:
                    // arg1 carries the effect index to apply to the bitmap.
                    int effectIndex = msg.arg1;
                    controller.handleProcessFilterImage((Bitmap)objectArg,effectIndex);
                    break;

                case 5:
                    // A Bitmap starts the swap animation; anything else is treated as a float
                    // array of transform values.
                    if(objectArg instanceof Bitmap){
                        controller.playCameraSwapAnimation((Bitmap)objectArg);
                    }else{
                        controller.transformBitmap((float[])objectArg);
                    }
                    break;
                case 6:
                    controller.stopCameraSwapAnimation((Bitmap) objectArg);
                    // Restart comes only after the animation has been stopped with its final
                    // bitmap.
                    controller.restartController();
                    break;
                case 101:
                    controller.handleCaptureFrame();
                    break;
                case 102:
                    int captureModeArg = msg.arg1;
                    controller.handleCaptureFrame(captureModeArg);
                    break;

                // Any unknown code throws on the result thread rather than being ignored.
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }
}
