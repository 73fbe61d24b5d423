package com.privono.android.gles;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A bitmap on a quad spanning -1..1, placed by a model matrix: translation in GL coordinates
 * (-1..1) and scale as a fraction of the render area. The texture is uploaded on first draw in
 * the context that draws it.
 */
public class Drawable2d {
    static final FloatBuffer VERTICES = floatBuffer(-1, -1, 1, -1, -1, 1, 1, 1);
    static final FloatBuffer TEX_COORDS = floatBuffer(0, 0, 1, 0, 0, 1, 1, 1);
    private static final long POP_DURATION = 300;

    final Bitmap bitmap;
    private int textureId;
    private final float[] position = new float[3];
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    float alpha = 1f;
    private long popStart;
    private final float[] model = new float[16];

    public Drawable2d(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTranslate(float[] xyz) {
        System.arraycopy(xyz, 0, position, 0, 3);
    }

    public void setScale(float sx, float sy, float sz) {
        scaleX = sx;
        scaleY = sy;
        scaleZ = sz;
    }

    public void translate(float dx, float dy) {
        position[0] += dx;
        position[1] += dy;
    }

    /** The drawable grows from nothing to its size over POP_DURATION ms, starting now. */
    void startPopAnimation() {
        popStart = SystemClock.uptimeMillis();
    }

    float[] getModelMatrix() {
        float pop = popStart == 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - popStart) / (float) POP_DURATION);
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, position[0], position[1], position[2]);
        Matrix.scaleM(model, 0, scaleX * pop, scaleY * pop, scaleZ);
        return model;
    }

    boolean contains(PointF p) {
        return Math.abs(p.x - position[0]) <= scaleX && Math.abs(p.y - position[1]) <= scaleY;
    }

    int getTexture() {
        if (textureId == 0 && bitmap != null && !bitmap.isRecycled()) {
            textureId = TextureProgram.createTexture(bitmap);
        }
        return textureId;
    }

    void release() {
        if (textureId != 0) {
            TextureProgram.deleteTexture(textureId);
        }
        textureId = 0;
    }

    private static FloatBuffer floatBuffer(float... values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }
}
