package com.google.android.exoplayer.upstream;

import android.os.Handler;

/** Stand-in for ExoPlayer r1 (not the real library): DefaultBandwidthMeter; it only counts the bytes transferred. */
public final class DefaultBandwidthMeter {
    private long bytesTransferred;

    public DefaultBandwidthMeter(Handler eventHandler, Object eventListener) {
    }

    public synchronized void onBytesTransferred(int bytes) {
        bytesTransferred += bytes;
    }

    public synchronized long getBytesTransferred() {
        return bytesTransferred;
    }
}
