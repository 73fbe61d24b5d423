package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer r1 (not the real library): ExtractorSampleSource; it fetches its whole uri once and keeps the byte count. */
public final class ExtractorSampleSource {
    private final Uri uri;
    private final DefaultUriDataSource dataSource;
    private final DefaultAllocator allocator;
    private long bytesLoaded = -1;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize,
            Extractor... extractors) {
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
