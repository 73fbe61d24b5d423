/*
 * Handles the camera's autofocus result for the streaming controller and marks the renderer's
 * focus complete while a capture mode is active. A failed attempt gets one retry in
 * FOCUS_MODE_AUTO, and the retry's own callback marks focus complete whatever its outcome, so each
 * failure leads to at most two attempts.
 */
package com.privono.android.broadcast;

import android.hardware.Camera;
import android.util.Log;

import com.privono.android.util.AppLibrary;

class AutoFocusRetryCallback implements Camera.AutoFocusCallback {
    /**
     * Supplies the renderer whose focus flag is set; the capture mode is read from a static field
     * instead.
     */
    final StreamingActionControllerKitKat controller;

    AutoFocusRetryCallback(StreamingActionControllerKitKat controller) {
        this.controller = controller;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Log.d("StreamingActionControllerKitKat", "camera auto focus success");
            if (StreamingActionControllerKitKat.mCaptureMode != StreamingActionControllerKitKat.CAPTURE_MODE_NONE) {
                controller.mRenderer.setFocusComplete(true);
            }
        } else {
            try {
                Log.d("StreamingActionControllerKitKat", "camera auto focus not done yet, trying to focus again!");
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();
                    if (params != null) {
                        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(params);
                        // The retry callback is anonymous rather than this class, so a second
                        // failure does not start a third attempt.
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                if (!success) Log.d("StreamingActionControllerKitKat", "camera auto focus not done yet, giving up!");
                                if (StreamingActionControllerKitKat.mCaptureMode != StreamingActionControllerKitKat.CAPTURE_MODE_NONE)
                                    controller.mRenderer.setFocusComplete(true);

                            }

                        });
                    }
                }
            } catch (Exception e) {
                // Catches failures from reading or writing parameters or from starting the retry;
                // focus is then left not complete.
                AppLibrary.log_e("StreamingActionControllerKitKat", "Failed to focus again");
            }

        }
    }



}
