/*
 * A TextView that draws its text in the icon font from fonts/icons.ttf with anti-aliasing on, so
 * its text shows as icon glyphs.
 */
package com.privono.android.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconView extends TextView {

    public IconView(Context context) {
        super(context);
        // All three constructors finish with the same customization, so the font is applied
        // whether the view is built in code or inflated.
        customize(context);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        customize(context);
    }

    public IconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        customize(context);
    }

    //    set a font and paint flags
    private void customize(Context context) {
        setTypeface(AppLibrary.getTypeface(context, "fonts/icons.ttf"));
        // OR-ing keeps the existing flags and adds anti-aliasing.
        setPaintFlags(getPaintFlags() | Paint.ANTI_ALIAS_FLAG );
    }
}
