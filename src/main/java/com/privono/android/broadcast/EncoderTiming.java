/*
 * Holds a codec's presentation and base times in microseconds, both starting at zero.
 */
package com.privono.android.broadcast;

class EncoderTiming {

    public long ptsUs;
    public long baseTimeUs;
    final IVideoCodec codec;

    // constructor
    EncoderTiming(IVideoCodec codec) {
        this.codec = codec;
        ptsUs = 0L;
        baseTimeUs = 0L;
    }
}
