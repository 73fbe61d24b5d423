package com.privono.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.a.ab;
import com.google.android.a.an;
import com.google.android.a.g.i;
import com.google.android.a.h.l;
import com.google.android.a.h.m;
import com.google.android.a.h.o;
import com.google.android.a.q;

public class ExtractorRendererBuilder implements ExoPlayer.RendererBuilder {

  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  /**
   * With BUFFER_SEGMENT_SIZE this caps the sample source buffer at 50 * 64 KiB = 3,276,800 bytes.
   */
  private static final int BUFFER_SEGMENT_COUNT = 50;

  private final Context context;
  private final String userAgent;
  private final Uri uri;
  private final com.google.android.a.d.d_2 extractor;

  public ExtractorRendererBuilder(Context context, String userAgent, Uri uri,
      com.google.android.a.d.d_2 extractor) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
    this.extractor = extractor;
  }

  @Override
  public void buildRenderers(ExoPlayer player, ExoPlayer.RendererBuilderCallback callback) {
    l allocator = new l(BUFFER_SEGMENT_SIZE);

    // Build the video and audio renderers.
    Handler mainHandler = player.getMainHandler();
    m bandwidthMeter = new m(mainHandler, null);
    o dataSourceFactory = new o(context, bandwidthMeter, userAgent);
    // One sample source feeds the video, audio and text renderers, so all three read the same uri.
    com.google.android.a.d.g sampleSource = new com.google.android.a.d.g(uri, dataSourceFactory, allocator,
        BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);

    ab videoRenderer = new ab(sampleSource, null,
        true, 2, 5000L, null, player.getMainHandler(), player, 50);
    q audioRenderer = new q(sampleSource, null,
        true, player.getMainHandler(), player);
    i textRenderer = new i(sampleSource, player,
        player.getMainHandler().getLooper(), new com.google.android.a.g.d.a_2());

    // Invoke the callback.
    an[] renderers = new an[4];
    renderers[0] = videoRenderer;
    renderers[1] = audioRenderer;
    renderers[2] = textRenderer;
    // The array has four slots but only 0 to 2 are filled, so index 3 reaches the callback as
    // null.
    callback.onRenderers(null, null, renderers, bandwidthMeter);
  }

}
