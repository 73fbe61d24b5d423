/*
 * Plays the first video track of a file onto a Surface at its natural pace, starting again at the
 * end, until asked to stop. The constructor reads size and duration with a short-lived extractor
 * and records them, with the file, in static fields that other code reads. play opens a fresh
 * extractor and decoder and runs the decode loop on the calling thread; PlayTask puts that call on
 * its own thread. seekTo and requestStop only set volatile fields that the loop reads at the top
 * of each pass, so they may be called from any thread. FrameCallback hears of each rendered frame
 * and each restart.
 */
package com.privono.android.broadcast;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.privono.android.util.AppLibrary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the video track of an MP4 file to a Surface in real time, looping, with seeking.
 */
public class MoviePlayer {
    private static final String TAG = "MoviePlayer";
    /**
     * Dequeue timeout of 10 ms, so the loop looks at stop and seek requests often.
     */
    private static final long TIMEOUT_USEC = 10000;

    /** Duration in microseconds of the movie opened last. */
    private static long sDurationUs;
    /** The movie opened last (the editor's, whose thumbnails GLTextureView shows). */
    private static File sSourceFile;

    public interface PlayerFeedback {
        void playbackStopped();

        void playbackStarted(SurfaceTexture surfaceTexture);
    }

    public interface FrameCallback {
        void preRender(long presentationTimeUsec);

        void postRender();

        void loopReset();
    }

    /** Plays a movie on its own thread and reports the end to the feedback on the thread that built it. */
    public static class PlayTask implements Runnable {
        private final MoviePlayer player;
        private final PlayerFeedback feedback;
        private final PlaybackMessageHandler handler = new PlaybackMessageHandler();

        public PlayTask(MoviePlayer player, PlayerFeedback feedback) {
            this.player = player;
            this.feedback = feedback;
        }

        public void execute() {
            // play runs away from the caller's thread; run reports the end through the handler.
            new Thread(this, "Movie Player").start();
        }

        @Override
        public void run() {
            try {
                player.play();
            } catch (Exception e) {
                AppLibrary.log_e(TAG, "playback failed: " + e);
            } finally {
                // Sent in finally, so the feedback hears of the end whether play returned or
                // threw.
                handler.sendMessage(handler.obtainMessage(0, feedback));
            }
        }
    }

    private final File sourceFile;
    private final Surface outputSurface;
    private final FrameCallback frameCallback;
    private final int videoWidth, videoHeight;
    /**
     * -1 means no seek is pending; any value >= 0 is taken by the next pass of decode.
     */
    private volatile long seekRequestUs = -1;
    private volatile boolean stopRequested;

    public MoviePlayer(File sourceFile, Surface outputSurface, FrameCallback frameCallback) throws IOException {
        if (sourceFile == null) throw new FileNotFoundException("no movie file");
        this.sourceFile = sourceFile;
        // Static: each new player overwrites it, so getSourceFile and getDuration describe the
        // player built last.
        sSourceFile = sourceFile;
        this.outputSurface = outputSurface;
        this.frameCallback = frameCallback;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourceFile.toString());
            MediaFormat format = extractor.getTrackFormat(selectVideoTrack(extractor));
            videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            // Falls back to 0 when the format carries no duration.
            sDurationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            AppLibrary.log_d(TAG, "Video size is " + videoWidth + "x" + videoHeight + ", " + sDurationUs + " us");
        } finally {
            // Released here because play opens its own extractor.
            extractor.release();
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public static long getDuration() {
        return sDurationUs;
    }

    public static File getSourceFile() {
        return sSourceFile;
    }

    /** Moves playback to the sync frame at or before the time (microseconds). */
    public void seekTo(long timeUs) {
        // Only recorded; the decode loop applies it, so a second call before the next pass
        // replaces the first.
        seekRequestUs = timeUs;
    }

    public void requestStop() {
        stopRequested = true;
    }

    private static int selectVideoTrack(MediaExtractor extractor) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type starts with video/ is used.
            if (mime != null && mime.startsWith("video/")) return i;
        }
        throw new IOException("No video track found in the file");
    }

    /** Decodes until stopped, the file has no frames, or the decoder fails. */
    public void play() throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        try {
            extractor.setDataSource(sourceFile.toString());
            int track = selectVideoTrack(extractor);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // Decodes to the surface: a frame is shown by releaseOutputBuffer with render true,
            // not read from the buffer.
            decoder.configure(format, outputSurface, null, 0);
            decoder.start();
            decode(extractor, decoder);
        } finally {
            // The decoder is null when its creation failed; the extractor is released in every
            // case.
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            extractor.release();
        }
    }

    private void decode(MediaExtractor extractor, MediaCodec decoder) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        long startNs = -1, firstPtsUs = 0;
        int framesThisLoop = 0;
        // Each pass applies a pending seek, feeds at most one input sample, then handles at most
        // one output buffer.
        while (!stopRequested) {
            long seekUs = seekRequestUs;
            // A seek flushes the decoder and restarts the clock, so the first frame after the seek
            // is shown at once.
            if (seekUs >= 0) {
                seekRequestUs = -1;
                extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                decoder.flush();
                inputDone = false;
                startNs = -1;
            }
            if (!inputDone) {
                int inIndex = decoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inIndex >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                    int size = extractor.readSampleData(buffer, 0);
                    // With no samples left, end of stream is queued once; inputDone stops feeding
                    // until a seek or a loop restart.
                    if (size < 0) {
                        decoder.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int outIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);
            // Negative results (timeout, format or buffer changes) just start another pass.
            if (outIndex < 0) continue;
            // Empty buffers, such as the end-of-stream one, are released without rendering.
            boolean render = info.size != 0;
            if (render) {
                // frames are shown at their presentation times, counted from the first one
                if (startNs < 0) {
                    startNs = System.nanoTime();
                    firstPtsUs = info.presentationTimeUs;
                }
                // The wait is media time since the first frame minus wall time since it was shown.
                // A pts of 66,000 µs with 50 ms elapsed waits 16 ms; a late frame with a negative
                // wait is shown at once.
                long waitMs = (info.presentationTimeUs - firstPtsUs) / 1000 - (System.nanoTime() - startNs) / 1000000;
                if (waitMs > 0) {
                    try {
                        Thread.sleep(waitMs);
                    } catch (InterruptedException e) {
                        // An interrupt ends decoding; play then stops and releases the decoder.
                        return;
                    }
                }
                frameCallback.preRender(info.presentationTimeUs);
            }
            // With render true the frame goes to the surface, between preRender and postRender.
            decoder.releaseOutputBuffer(outIndex, render);
            if (render) {
                frameCallback.postRender();
                framesThisLoop++;
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // An end of stream with no frame rendered since the last restart would loop
                // forever, so playback ends instead.
                if (framesThisLoop == 0) {
                    AppLibrary.log_d(TAG, "no frames to play");
                    return;
                }
                // Loops by going back to the start, flushing, and restarting the clock and the
                // frame count.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                decoder.flush();
                inputDone = false;
                startNs = -1;
                framesThisLoop = 0;
                frameCallback.loopReset();
            }
        }
    }
}
