/** Stand-in for Google Mobile Vision's FaceDetector.Builder (not the real library): the settings change nothing here. */
package com.google.android.gms.vision.face;

import android.content.Context;

public class c_2 {
    public c_2(Context context) {
    }

    /** one of the int detector settings (landmarks, classification, mode) */
    public c_2 a(int value) {
        return this;
    }

    /** one of the int detector settings */
    public c_2 b(int value) {
        return this;
    }

    /** one of the int detector settings */
    public c_2 c(int value) {
        return this;
    }

    /** build */
    public b_2 a() {
        return new b_2();
    }
}
