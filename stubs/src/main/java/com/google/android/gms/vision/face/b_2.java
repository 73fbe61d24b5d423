/** Stand-in for Google Mobile Vision's FaceDetector (not the real library): it is not operational on this machine (as when the face models are not downloaded) and finds no face in any frame. */
package com.google.android.gms.vision.face;

import android.util.SparseArray;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class b_2 extends Detector<Face> {
    private Detector.Processor<Face> processor;

    b_2() {
    }

    /** isOperational */
    public boolean a_4() {
        return false;
    }

    /** receiveFrame */
    public void a_3(Frame frame) {
        if (processor != null) {
            processor.receiveDetections(new Detector.Detections<Face>(new SparseArray<Face>()));
        }
    }

    /** setProcessor */
    public void a(Detector.Processor<Face> processor) {
        this.processor = processor;
    }

    /** release */
    public void a() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
