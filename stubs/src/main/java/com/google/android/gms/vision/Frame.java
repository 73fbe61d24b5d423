/** Stand-in for Google Mobile Vision (not the real library): an image given to a detector. */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    public final Bitmap bitmap;

    Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Builds a Frame of a bitmap. */
    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
