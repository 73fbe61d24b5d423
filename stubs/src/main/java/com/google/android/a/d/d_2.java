package com.google.android.a.d;

/** Stand-in for ExoPlayer r1 (not the real library): the Extractor type. */
public interface d_2 {
}
