/*
 * Makes a blurred copy of a bitmap. It first shrinks the bitmap, then runs RenderScript's built-in
 * blur over the result, using a new RenderScript context on each call.
 */
package com.privono.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {

    /**
     * A blurred copy of the image, scaled by scale (0.5 = half size) first; radius up to 25.
     */
    public static Bitmap blur(Context context, Bitmap image, float scale, float radius) {
        // Math.max keeps each side at least 1 pixel, because createScaledBitmap rejects a size of
        // 0; e.g. a 3-pixel side at scale 0.1 rounds to 0 and is raised to 1.
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        Bitmap input = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap output = Bitmap.createBitmap(input);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation in = Allocation.createFromBitmap(rs, input);
        Allocation out = Allocation.createFromBitmap(rs, output);
        // The blur script accepts radii above 0 and up to 25 only.
        script.setRadius(radius);
        script.setInput(in);
        script.forEach(out);
        out.copyTo(output);
        rs.destroy();
        return output;
    }
}
