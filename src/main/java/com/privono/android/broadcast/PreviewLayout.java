package com.privono.android.broadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds the camera preview. Its tag is the camera's aspect ratio (width / height of the landscape frame, a Double);
 * it then measures itself to cover the space it is given at that ratio, and records in WidthDiff / HeightDiff how far
 * it overflows, so the controller can centre it.
 */
public class PreviewLayout extends RelativeLayout {

    public static int WidthDiff = 0;
    public static int HeightDiff = 0;

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (getTag() instanceof Double && width > 0 && height > 0) {
            double aspect = (Double) getTag();
            // the frame is upright when the view is
            double ratio = width > height ? aspect : 1 / aspect;
            int coverWidth = width, coverHeight = height;
            if ((double) width / height > ratio)
                coverHeight = (int) Math.round(width / ratio);
            else
                coverWidth = (int) Math.round(height * ratio);
            WidthDiff = coverWidth - width;
            HeightDiff = coverHeight - height;
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(coverWidth, View.MeasureSpec.EXACTLY);
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(coverHeight, View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
