/*
 * Here open takes a Uri and returns a stream that reports each read's byte count to the meter,
 * unlike the library class, whose open takes a DataSpec and returns a length.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for ExoPlayer r1 (not the real library): DefaultUriDataSource, opening http(s) uris and local files. */
public final class DefaultUriDataSource {
    private final DefaultBandwidthMeter transferListener;
    private final String userAgent;

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter transferListener, String userAgent) {
        this.transferListener = transferListener;
        this.userAgent = userAgent;
    }

    public InputStream open(Uri uri) throws IOException {
        InputStream in;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(uri.getPath());
        }
        return new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0 && transferListener != null) {
                    transferListener.onBytesTransferred(n);
                }
                return n;
            }
        };
    }
}
