/*
 * Builds the track renderers for playing one media URI and returns them to the player through its
 * callback. A single extractor-based sample source reads the URI through a data source that
 * records bandwidth. Video, audio and text renderers all share that source. The player's main
 * handler is used for events from the renderers and the bandwidth meter.
 */
package com.privono.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorRendererBuilder implements ExoPlayer.RendererBuilder {

  /**
   * Buffer memory is split into 64 KiB segments, and the sample source may hold up to 50 of them:
   * 50 × 65,536 = 3,276,800 bytes.
   */
  private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
  private static final int BUFFER_SEGMENT_COUNT = 50;

  private final Context context;
  private final String userAgent;
  private final Uri uri;
  private final com.google.android.exoplayer.extractor.Extractor extractor;

  public ExtractorRendererBuilder(Context context, String userAgent, Uri uri,
      com.google.android.exoplayer.extractor.Extractor extractor) {
    this.context = context;
    this.userAgent = userAgent;
    this.uri = uri;
    this.extractor = extractor;
  }

  @Override
  public void buildRenderers(ExoPlayer player, ExoPlayer.RendererBuilderCallback callback) {
    // This one allocator serves the shared sample source, so every track draws from the same pool
    // of segments.
    DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

    // Build the video and audio renderers.
    Handler mainHandler = player.getMainHandler();
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, null);
    DefaultUriDataSource dataSourceFactory = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
    // The video, audio and text renderers below all read from this one source, so the stream is
    // demuxed once for all tracks.
    com.google.android.exoplayer.extractor.ExtractorSampleSource sampleSource = new com.google.android.exoplayer.extractor.ExtractorSampleSource(uri, dataSourceFactory, allocator,
        BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);

    MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, null,
        true, 2, 5000L, null, player.getMainHandler(), player, 50);
    MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, null,
        true, player.getMainHandler(), player);
    // Text samples are parsed as TX3G timed text, and their output is delivered on the main
    // handler's looper.
    TextTrackRenderer textRenderer = new TextTrackRenderer(sampleSource, player,
        player.getMainHandler().getLooper(), new com.google.android.exoplayer.text.tx3g.Tx3gParser());

    // Invoke the callback.
    TrackRenderer[] renderers = new TrackRenderer[4];
    renderers[0] = videoRenderer;
    renderers[1] = audioRenderer;
    renderers[2] = textRenderer;
    // The renderers are at indices 0 to 2. The bandwidth meter created above is passed back along
    // with them.
    callback.onRenderers(null, null, renderers, bandwidthMeter);
  }

}
