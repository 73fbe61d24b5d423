package com.google.android.a.g.d;

/** Stand-in for ExoPlayer r1 (not the real library): a SubtitleParser, handed to the text renderer; it parses nothing. */
public final class a_2 {
}
