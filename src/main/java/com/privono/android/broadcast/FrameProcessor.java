package com.privono.android.broadcast;

import android.graphics.Bitmap;

import java.util.concurrent.LinkedBlockingQueue;

interface FrameProcessor {

    /**
     * set bitmap queues used to place the captured bitmap
     */
    void setBitmapQueues(LinkedBlockingQueue<Bitmap>[] bitmapQueues);

    /**
     * frame change at camera capture view
     */
    void processCaptureFrame();

    /**
     * Variant of processCaptureFrame that also receives the filter index.
     */
    void processCaptureFrame(int filterIndex);
}
