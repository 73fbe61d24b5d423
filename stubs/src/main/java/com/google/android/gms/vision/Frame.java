/** Stand-in for Google Mobile Vision (not the real library): an image given to a detector. */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    public final Bitmap bitmap;

    Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
