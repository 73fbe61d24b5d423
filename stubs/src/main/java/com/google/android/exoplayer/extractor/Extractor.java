package com.google.android.exoplayer.extractor;

/** Stand-in for ExoPlayer r1 (not the real library): the Extractor type. */
public interface Extractor {
}
