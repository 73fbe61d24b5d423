package com.privono.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the centre square of the image, cut to a circle.
 */
public class RoundedTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        return circle(source, 0, 0, false);
    }

    @Override
    public String key() {
        return "rounded";
    }

    /**
     * Circle of the source's centre square with an optional ring of borderWidth pixels on its
     * edge; with shadow the ring sits inside a soft dark shadow. Recycles the source.
     */
    static Bitmap circle(Bitmap source, int borderColor, int borderWidth, boolean shadow) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        float r = size / 2f;
        float inset = shadow ? borderWidth : 0;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawCircle(r, r, r - inset, paint);

        if (borderWidth > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(borderWidth);
            ring.setColor(borderColor);
            if (shadow) ring.setShadowLayer(borderWidth / 2f, 0, 0, 0x80000000);
            canvas.drawCircle(r, r, r - inset - borderWidth / 2f, ring);
        }
        if (squared != source) squared.recycle();
        source.recycle();
        return result;
    }
}
