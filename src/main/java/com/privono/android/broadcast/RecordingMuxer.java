/*
 * Collects audio and video frames from producer threads in a queue and writes them into an MP4
 * file from a single muxer thread. prepare starts the thread and start creates the MediaMuxer.
 * Once start has run and SPS, PPS and the AAC config have all been seen, ready adds both tracks
 * and starts the muxer. Video NALs are gathered into one sample per timestamp, and audio is held
 * back until the first key frame. stop drains the queue and finishes the file, flushStop discards
 * the backlog, and both wait up to five seconds for the thread.
 */
package com.privono.android.broadcast;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.privono.android.util.AppLibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes the encoded streams to a local MP4 through MediaMuxer on its own thread. The track
 * formats come from the SPS/PPS and the AAC header that pass through; the muxer starts after
 * start() once both are known, and video from the first key frame.
 */
public class RecordingMuxer implements Runnable {
    private static final String TAG = "RecordingMuxer";
    private static final byte[] START_CODE = {0, 0, 0, 1};

    public interface Callback {
        void onRecordingError(String error);
    }

    public enum MediaFrameType {AUDIOHEADER, AUDIO, VIDEO}

    /** An AAC header, an AAC frame or one H.264 NAL without start code; timestamp in ms. */
    public static class MediaFrame {
        public byte[] buffer;
        public long timestamp;
        public MediaFrameType type;
    }

    /**
     * A sentinel compared by identity; taking it ends run.
     */
    private static final MediaFrame END = new MediaFrame();

    private final String path;
    private final int width, height, videoBitrate, frameRate, sampleRate, channels, audioBitrate;
    private final LinkedBlockingQueue<MediaFrame> queue = new LinkedBlockingQueue<MediaFrame>();
    private Callback callback;
    private Thread thread;
    /**
     * Written by callers and read by the muxer thread, hence volatile.
     */
    private volatile boolean startRequested, errored, flushing;

    // touched only on the muxer thread
    private MediaMuxer muxer;
    /**
     * videoTrack >= 0 means the muxer has started, since both tracks are added together just
     * before muxer.start.
     */
    private int videoTrack = -1, audioTrack = -1;
    private byte[] sps, pps, audioConfig;
    private boolean sawKeyframe;
    /**
     * The NALs of the picture being built, each behind a start code.
     */
    private final ByteArrayOutputStream picture = new ByteArrayOutputStream();
    /**
     * Timestamp in ms of that picture; -1 before the first one.
     */
    private long pictureTime = -1;
    private boolean pictureKey;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public RecordingMuxer(String path, int width, int height, int videoBitrate, int frameRate, int sampleRate,
                          int channels, int audioBitrate, Context context) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.videoBitrate = videoBitrate;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.audioBitrate = audioBitrate;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts the thread that takes the frames; until start() only the codec config is kept. */
    public void prepare() {
        thread = new Thread(this, "RecordingMuxer");
        thread.start();
    }

    /** Creates the file; the muxer itself starts once both track formats are known. */
    public void start() throws IOException {
        // Creates missing directories; path needs a parent directory part, or getParentFile
        // returns null.
        new File(path).getParentFile().mkdirs();
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Set after the muxer exists, so the muxer thread never sees startRequested without a
        // muxer.
        startRequested = true;
    }

    public void postFrame(MediaFrame frame) {
        // After an error the thread has ended, so frames are dropped instead of piling up.
        if (!errored)
            queue.offer(frame);
    }

    /** Writes what is queued and finishes the file. */
    public void stop() {
        // END goes behind the frames already queued, so all of them are written before the file is
        // finished.
        queue.offer(END);
        join();
    }

    /** After an error: drops what is queued and releases the muxer. */
    public void flushStop() {
        // flushing makes run stop at the next frame it takes, even one a producer adds after the
        // clear.
        flushing = true;
        queue.clear();
        queue.offer(END);
        join();
    }

    public boolean errored() {
        return errored;
    }

    public String getOutputFilePath() {
        return path;
    }

    private void join() {
        // Never joins itself, for example when called from the error callback on the muxer thread.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                MediaFrame frame = queue.take();
                // Once flushing is set nothing more is written, not even the pending picture.
                if (frame == END || flushing)
                    break;
                if (frame.type == MediaFrameType.AUDIOHEADER)
                    audioConfig = frame.buffer.clone();
                else if (frame.type == MediaFrameType.AUDIO)
                    writeAudio(frame);
                else
                    writeVideo(frame);
            }
            // The last picture waits for a new timestamp that will never come, so it is written
            // here.
            if (!flushing)
                writePicture();
        } catch (InterruptedException e) {
        } catch (RuntimeException e) {
            // A runtime error from MediaMuxer ends the thread; postFrame stops queueing and the
            // callback hears of it once, on this thread.
            errored = true;
            AppLibrary.log_e(TAG, "Muxer error: " + e);
            if (callback != null)
                callback.onRecordingError(e.toString());
        }
        release();
    }

    private void release() {
        boolean started = videoTrack >= 0;
        try {
            if (muxer != null) {
                // stop is called only on a started muxer; one that never got its tracks is just
                // released.
                if (started)
                    muxer.stop();
                muxer.release();
            }
        } catch (RuntimeException e) {
            AppLibrary.log_e(TAG, "Muxer stop failed: " + e);
        }
        muxer = null;
        // start ran but the tracks were never added, so the file holds no samples and is removed.
        if (!started && startRequested)
            new File(path).delete(); // nothing was written
    }

    private boolean ready() {
        if (videoTrack >= 0)
            return true;
        // All four are needed because both tracks must be added before muxer.start, and adding
        // happens only once.
        if (!startRequested || sps == null || pps == null || audioConfig == null)
            return false;
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", width, height);
        // MediaMuxer takes the SPS and PPS as csd-0 and csd-1, each with a start code.
        video.setByteBuffer("csd-0", ByteBuffer.wrap(withStartCode(sps)));
        video.setByteBuffer("csd-1", ByteBuffer.wrap(withStartCode(pps)));
        video.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
        audio.setByteBuffer("csd-0", ByteBuffer.wrap(audioConfig));
        audio.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audio.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
        audioTrack = muxer.addTrack(audio);
        videoTrack = muxer.addTrack(video);
        muxer.start();
        AppLibrary.log_d(TAG, "Muxer started: " + path);
        return true;
    }

    private void writeAudio(MediaFrame frame) {
        // Audio that arrives before the muxer starts or before the first key frame is dropped, so
        // the file opens on video. Times go from ms to µs: 1500 becomes 1,500,000.
        if (!ready() || !sawKeyframe)
            return;
        info.set(0, frame.buffer.length, frame.timestamp * 1000, 0);
        muxer.writeSampleData(audioTrack, ByteBuffer.wrap(frame.buffer), info);
    }

    /** NALs of one timestamp make one sample, in start-code form. */
    private void writeVideo(MediaFrame frame) {
        // The low five bits of the first byte give the NAL type: 5 is an IDR slice, 7 an SPS, 8 a
        // PPS.
        int nalType = frame.buffer[0] & 0x1f;
        if (nalType == 7 || nalType == 8) {
            if (nalType == 7)
                sps = frame.buffer.clone();
            else
                pps = frame.buffer.clone();
            // SPS and PPS only feed the track format and are never written as samples. A later
            // copy replaces the stored one, but a started track keeps the first.
            return;
        }
        // A new timestamp closes the previous picture. NALs at 33, 33 and 66 ms make one sample of
        // the two 33 ms NALs when the 66 ms one arrives.
        if (frame.timestamp != pictureTime)
            writePicture();
        // Until the first IDR slice, all other NALs are dropped.
        if (!ready() || (!sawKeyframe && nalType != 5))
            return;
        sawKeyframe = true;
        pictureTime = frame.timestamp;
        // A picture is a key frame if any NAL in it is an IDR slice.
        pictureKey |= nalType == 5;
        picture.write(START_CODE, 0, 4);
        picture.write(frame.buffer, 0, frame.buffer.length);
    }

    private void writePicture() {
        // Nothing is written before the video track exists; the buffer is reset either way.
        if (picture.size() > 0 && videoTrack >= 0) {
            byte[] sample = picture.toByteArray();
            info.set(0, sample.length, pictureTime * 1000, pictureKey ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(videoTrack, ByteBuffer.wrap(sample), info);
        }
        picture.reset();
        pictureKey = false;
    }

    private static byte[] withStartCode(byte[] nal) {
        byte[] b = new byte[4 + nal.length];
        System.arraycopy(START_CODE, 0, b, 0, 4);
        System.arraycopy(nal, 0, b, 4, nal.length);
        return b;
    }
}
