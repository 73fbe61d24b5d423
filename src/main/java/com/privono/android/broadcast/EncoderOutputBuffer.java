/*
 * Mutable holder that pairs a codec with a frame count, a last timestamp in microseconds and a
 * growable byte buffer, all starting at zero or empty.
 */
package com.privono.android.broadcast;

import java.io.ByteArrayOutputStream;

class EncoderOutputBuffer {

    public int frameCount;
    public long lastTimestampUs;
    public ByteArrayOutputStream outputBuffer;
    final IVideoCodec codec;

    // constructor
    EncoderOutputBuffer(IVideoCodec codec) {
        this.codec = codec;
        frameCount = 0;
        lastTimestampUs = 0L;
        outputBuffer = new ByteArrayOutputStream();
    }
}
