/** Stand-in for Google Mobile Vision (not the real library): a detected face (none is ever detected here). */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public class Face {
    private final int id;
    private final PointF position;
    /**
     * Landmarks and smiling or eye-open probabilities, which the real Face reports, are not kept
     * here.
     */
    private final float width, height, eulerY, eulerZ;

    public Face(int id, PointF position, float width, float height, float eulerY, float eulerZ) {
        this.id = id;
        this.position = position;
        this.width = width;
        this.height = height;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
    }

    public int getId() {
        return id;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEulerY() {
        return eulerY;
    }

    public float getEulerZ() {
        return eulerZ;
    }
}
