package com.google.android.a.h;

import android.os.Handler;

/** Stand-in for ExoPlayer r1 (not the real library): DefaultBandwidthMeter; it only counts the bytes transferred. */
public final class m {
    private long bytesTransferred;

    public m(Handler eventHandler, Object eventListener) {
    }

    public synchronized void onBytesTransferred(int bytes) {
        bytesTransferred += bytes;
    }

    public synchronized long getBytesTransferred() {
        return bytesTransferred;
    }
}
