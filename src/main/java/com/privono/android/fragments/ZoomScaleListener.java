/*
 * Passes each pinch event's scale factor, the ratio since the previous event, to the renderer as
 * its zoom; returning true makes the next factor measure from this event.
 */
package com.privono.android.fragments;

import android.view.ScaleGestureDetector;

class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final VideoEditorFragment fragment;
    
    ZoomScaleListener(VideoEditorFragment fragment) {this.fragment = fragment;}
    
    public boolean onScale( ScaleGestureDetector detector ) {
        float scaleFactor = detector.getScaleFactor();
        fragment.mRenderer.setZoom(scaleFactor);
        return true;
    }
}
