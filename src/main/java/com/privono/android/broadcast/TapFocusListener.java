/*
 * Handles a single tap by mapping the touch point through the renderer into a camera focus
 * rectangle, setting it as the only focus area in auto focus mode, and starting autofocus when a
 * focus callback exists. The other gesture callbacks do nothing and return false.
 */
package com.privono.android.broadcast;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;

class TapFocusListener implements GestureDetector.OnGestureListener {
    private static final String TAG = "StreamingActionControllerKitKat";

    final StreamingActionControllerKitKat controller;

    TapFocusListener(StreamingActionControllerKitKat controller) {
        this.controller = controller;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int focusX = (int) e.getX();
        int focusY = (int) e.getY();

        Log.d(TAG, "auto focus TAP received at " + focusX + " " + focusY);

        if (controller.camera != null) {
            // focusIntensity is passed to the renderer, and its first element is then used as the
            // focus area's weight.
            Rect targetFocusRect = controller.mRenderer.getTransformedFocusRect(focusX, focusY, controller.focusIntensity);

            Camera.Parameters parameters = controller.camera.getParameters();
            // The device must support at least one focus area for the rectangle to be applied.
            if (targetFocusRect != null & parameters != null & parameters.getMaxNumFocusAreas() > 0) {

                ArrayList<Camera.Area> meteringAreas = new ArrayList<>();
                Camera.Area meteringArea = new Camera.Area(targetFocusRect,
                        controller.focusIntensity[0]);
                meteringAreas.add(meteringArea);

                Log.d(TAG, "Trying to auto focus");

                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                parameters.setFocusAreas(meteringAreas);

                try {
                    controller.camera.setParameters(parameters);
                    // The velocity threshold is raised only when setParameters succeeded.
                    controller.VEL_HIGH_THRESHOLD = controller.DEFAULT_VEL_SUPERHIGH_THRESHOLD;
                } catch (Exception ex) {
                    Log.e(TAG, "Not able to set focus for the camera");
                }
                // Autofocus is still attempted after a failed setParameters, using the camera's
                // current settings.
                if (controller.mCameraFocusCallback != null) {
                    try {
                        controller.camera.autoFocus(controller.mCameraFocusCallback);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        //to kill all the pending messages in the sensor queue
        controller.mSensorHandler.removeCallbacksAndMessages(null);

        // Returning false reports the tap as not consumed.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
