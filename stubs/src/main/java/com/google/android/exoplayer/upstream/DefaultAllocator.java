package com.google.android.exoplayer.upstream;

/** Stand-in for ExoPlayer r1 (not the real library): DefaultAllocator, handing out buffers of one segment size. */
public final class DefaultAllocator {
    private final int segmentSize;

    public DefaultAllocator(int segmentSize) {
        this.segmentSize = segmentSize;
    }

    public byte[] allocate() {
        return new byte[segmentSize];
    }
}
