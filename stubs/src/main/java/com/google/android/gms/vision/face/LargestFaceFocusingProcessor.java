/** Stand-in for Google Mobile Vision's LargestFaceFocusingProcessor (not the real library): hands the largest face to one tracker; as no face is ever detected here, the tracker only hears onDone when the detector is released. */
package com.google.android.gms.vision.face;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;

public class LargestFaceFocusingProcessor implements Detector.Processor<Face> {
    private final Tracker<Face> tracker;

    public LargestFaceFocusingProcessor(Detector<Face> detector, Tracker<Face> tracker) {
        this.tracker = tracker;
    }

    @Override
    public void receiveDetections(Detector.Detections<Face> detections) {
    }

    @Override
    public void release() {
        tracker.onDone();
    }
}
