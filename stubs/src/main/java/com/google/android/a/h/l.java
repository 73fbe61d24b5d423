package com.google.android.a.h;

/** Stand-in for ExoPlayer r1 (not the real library): DefaultAllocator, handing out buffers of one segment size. */
public final class l {
    private final int segmentSize;

    public l(int segmentSize) {
        this.segmentSize = segmentSize;
    }

    public byte[] allocate() {
        return new byte[segmentSize];
    }
}
