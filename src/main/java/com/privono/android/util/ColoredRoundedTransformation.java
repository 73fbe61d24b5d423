package com.privono.android.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: a circle (as RoundedTransformation) with a coloured ring. Colour names
 * are those of the chat feed types: "red", "green", "blue", "teal", "white".
 */
public class ColoredRoundedTransformation implements Transformation {

    private final String colorName;
    private final int borderWidth;
    private final boolean shadow;

    public ColoredRoundedTransformation(String colorName) {
        this(colorName, 6);
    }

    public ColoredRoundedTransformation(String colorName, int borderWidth) {
        this(colorName, borderWidth, false);
    }

    /** With shadow, the ring gets a soft dark shadow around it. */
    public ColoredRoundedTransformation(String colorName, int borderWidth, boolean shadow) {
        this.colorName = colorName;
        this.borderWidth = borderWidth;
        this.shadow = shadow;
    }

    private int color() {
        switch (String.valueOf(colorName)) {
            case "red":
                return 0xffd42e32;
            case "green":
                return 0xff3a8f3e;
            case "blue":
                return 0xff0387d1;
            case "teal":
                return 0xff00897b;
            default:
                return 0xffffffff;
        }
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return RoundedTransformation.circle(source, color(), borderWidth, shadow);
    }

    @Override
    public String key() {
        return "colored_rounded(" + colorName + "," + borderWidth + "," + shadow + ")";
    }
}
