package com.google.android.exoplayer.text.tx3g;

/** Stand-in for ExoPlayer r1 (not the real library): Tx3gParser, given to the text renderer; it parses nothing. */
public final class Tx3gParser {
}
