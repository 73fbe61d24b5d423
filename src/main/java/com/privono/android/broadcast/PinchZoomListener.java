/*
 * Turns pinch gestures into a camera zoom level by multiplying the stored level by each step's
 * scale factor and clamping it to the range 1 to 3.
 */
package com.privono.android.broadcast;

import android.view.ScaleGestureDetector;

class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    float scaleStartSpan = 0f;
    float scaleEndSpan = 0f;
    final StreamingActionControllerKitKat controller;

    PinchZoomListener(StreamingActionControllerKitKat controller) {
        this.controller = controller;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float newScale = detector.getScaleFactor() * controller.mZoomLevel;
        controller.mZoomLevel = newScale;
        // For example a level of 2.5 pinched by 1.4 gives 3.5, which is stored as 3.0.
        controller.mZoomLevel = Math.max(1f, Math.min(controller.mZoomLevel, 3.0f));

        controller.setScale(controller.mZoomLevel);
        return true;
    }
}
