/** Stand-in for Google Mobile Vision's FaceDetector (not the real library): it is not operational on this machine (as when the face models are not downloaded) and finds no face in any frame. */
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class FaceDetector extends Detector<Face> {
    /**
     * The settings change nothing here. The app sets three int settings; which setter is which is not known from its
     * use, so their names are a guess.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setLandmarkType(int value) {
            return this;
        }

        public Builder setClassificationType(int value) {
            return this;
        }

        public Builder setMode(int value) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }

    private Detector.Processor<Face> processor;

    FaceDetector() {
    }

    public boolean isOperational() {
        return false;
    }

    public void receiveFrame(Frame frame) {
        if (processor != null) {
            processor.receiveDetections(new Detector.Detections<Face>(new SparseArray<Face>()));
        }
    }

    public void setProcessor(Detector.Processor<Face> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
