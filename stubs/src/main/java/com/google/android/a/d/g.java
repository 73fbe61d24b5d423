package com.google.android.a.d;

import android.net.Uri;

import com.google.android.a.h.l;
import com.google.android.a.h.o;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer r1 (not the real library): ExtractorSampleSource; it fetches its whole uri once and keeps the byte count. */
public final class g {
    private final Uri uri;
    private final o dataSource;
    private final l allocator;
    private long bytesLoaded = -1;

    public g(Uri uri, o dataSource, l allocator, int requestedBufferSize, d_2... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
    }

    /** Reads the uri to its end (first call only) and returns the number of bytes read. */
    public synchronized long prepare() throws IOException {
        if (bytesLoaded < 0) {
            InputStream in = dataSource.open(uri);
            try {
                byte[] buffer = allocator.allocate();
                long total = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    total += n;
                }
                bytesLoaded = total;
            } finally {
                in.close();
            }
        }
        return bytesLoaded;
    }

    public synchronized long getBytesLoaded() {
        return bytesLoaded;
    }

    public Uri getUri() {
        return uri;
    }
}
