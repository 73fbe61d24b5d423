/*
 * Draws avatar tiles on demand: each call creates a new ARGB_8888 bitmap, fills it from a fixed
 * palette and centres one uppercase letter on it. The constructor only configures the reused
 * Paint.
 */
package com.privono.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Square avatar tiles: the first letter of a name in white on a colour chosen by the key, so one
 * key always gets the same colour.
 */
public class LetterTileProvider {

    private static final int[] COLORS = {0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb,
            0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public LetterTileProvider(Context context) {
        paint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        // The remainder lies between -16 and 16, so abs always gives a valid index: a hash of -20
        // gives -3, then index 3 (0xff9575cd); a null key uses index 0.
        canvas.drawColor(COLORS[Math.abs((key == null ? 0 : key.hashCode()) % COLORS.length)]);
        String name = displayName == null ? "" : displayName.trim();
        // A null or blank name draws "?".
        String letter = name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase();
        paint.setTextSize(Math.min(width, height) * 0.6f);
        paint.getTextBounds(letter, 0, 1, bounds);
        // Subtracting exactCenterY shifts the baseline so the glyph's bounds, not its baseline,
        // sit at the vertical centre; the text size is 60% of the shorter side.
        canvas.drawText(letter, width / 2f, height / 2f - bounds.exactCenterY(), paint);
        return tile;
    }
}
