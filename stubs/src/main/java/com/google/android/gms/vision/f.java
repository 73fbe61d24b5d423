/** Stand-in for Google Mobile Vision's Frame.Builder (not the real library): builds a Frame of a bitmap. */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class f {
    private Bitmap bitmap;

    /** setBitmap */
    public f a(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /** build */
    public Frame a() {
        return new Frame(bitmap);
    }
}
