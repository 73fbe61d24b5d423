package com.google.android.a.g;

import android.os.Handler;
import android.os.Looper;

import com.google.android.a.an;
import com.google.android.a.d.g;
import com.google.android.a.g.d.a_2;

/** Stand-in for ExoPlayer r1 (not the real library): TextTrackRenderer; it parses no subtitles. */
public class i extends an {
    public i(g source, an.Listener textRenderer, Looper textRendererLooper, a_2... subtitleParsers) {
        super(source, new Handler(textRendererLooper), textRenderer);
    }
}
