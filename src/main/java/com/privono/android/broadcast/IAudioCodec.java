/*
 * Call prepare, then start, then stop. prepare builds the AudioRecord and the AAC encoder, and
 * throws IOException if the recorder cannot be set up. start launches a worker thread running
 * run(), which in each loop reads one frame of PCM, queues it with a timestamp derived from the
 * samples sent so far, and then drains every encoded buffer that is ready. The AudioSpecificConfig
 * is sent once through onAudioHeader when the output format appears, followed by the AAC frames
 * through onAudioFrame. A failure on the worker is reported through onAudioError unless stop has
 * already begun.
 */
package com.privono.android.broadcast;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.privono.android.util.AppLibrary;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the microphone with AudioRecord and encodes it to AAC-LC with MediaCodec on its own
 * thread. Timestamps are in ms, counted from the samples read.
 */
public class IAudioCodec implements Runnable {
    private static final String TAG = "IAudioCodec";
    private static final String MIME = "audio/mp4a-latm";
    /**
     * An AAC-LC frame encodes 1024 samples per channel, so each read matches one encoder frame.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    /** Implemented by the controllers. */
    public interface Callback {
        /** The AudioSpecificConfig, with the codec's buffer flags. */
        void onAudioHeader(byte[] buffer, int offset, int length, int flags);

        /** One raw AAC frame. */
        void onAudioFrame(byte[] buffer, long timestamp);

        void onAudioError(String error);
    }

    /**
     * bitrate is in bits per second, as MediaFormat.KEY_BIT_RATE expects.
     */
    private final int channels, sampleRate, bitrate;
    private final boolean headsetOn;
    private Callback callback;
    private AudioRecord record;
    private MediaCodec codec;
    private Thread thread;
    private volatile boolean running;
    /**
     * baseUs is the clock time in µs when start ran; samples counts per-channel samples queued
     * since then.
     */
    private long baseUs, samples;

    public IAudioCodec(int channels, int sampleRate, int bitrate, boolean headsetOn) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
        this.headsetOn = headsetOn;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sets the same callback as setCallback.
     */
    public void setListener(Callback callback) {
        this.callback = callback;
    }

    public void prepare() throws IOException {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // At 16 bits per sample, a stereo frame is 1024 * 2 * 2 = 4096 bytes and a mono one 2048.
        int frameBytes = SAMPLES_PER_FRAME * 2 * channels;
        // whole frames (AudioRecord takes no partial sample frame), above the minimum and at least four
        int bufferSize = frameBytes * Math.max(4, AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT) / frameBytes + 1);
        // A wired headset brings its own microphone; otherwise the one tuned for video recording.
        record = new AudioRecord(headsetOn ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.CAMCORDER,
                sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // An unsupported rate or channel setting leaves the recorder uninitialized, so the failure
        // surfaces here rather than in start.
        if (record.getState() != AudioRecord.STATE_INITIALIZED)
            throw new IOException("AudioRecord could not be initialized");
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        // Each queued input holds at most one read of frameBytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, frameBytes);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public void start() {
        record.startRecording();
        codec.start();
        // The base is taken after both have started, so the first frame is stamped with the start
        // time.
        baseUs = System.nanoTime() / 1000;
        samples = 0;
        running = true;
        thread = new Thread(this, "IAudioCodec");
        thread.start();
    }

    public void stop() {
        running = false;
        // The join is skipped when stop runs on the worker itself, such as from onAudioError,
        // because it would wait on itself; otherwise it waits at most one second.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
            }
        }
        thread = null;
        try {
            if (record != null) {
                record.stop();
                record.release();
            }
            if (codec != null) {
                codec.stop();
                codec.release();
            }
        } catch (RuntimeException e) {
            AppLibrary.log_e(TAG, "Release failed: " + e);
        }
        // Both are cleared, so a second stop skips the release.
        record = null;
        codec = null;
    }

    @Override
    public void run() {
        byte[] pcm = new byte[SAMPLES_PER_FRAME * 2 * channels];
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (running) {
                // Blocks until PCM arrives and may return fewer bytes than asked.
                int read = record.read(pcm, 0, pcm.length);
                if (read < 0)
                    throw new IllegalStateException("AudioRecord read error " + read);
                // Waits up to 10 ms; with no free input buffer, this chunk is dropped and the next
                // read overwrites it.
                int index = codec.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer input = codec.getInputBuffers()[index];
                    input.clear();
                    input.put(pcm, 0, read);
                    // At 44100 Hz, after 44100 samples the stamp is baseUs + 1,000,000 µs.
                    codec.queueInputBuffer(index, 0, read, baseUs + samples * 1000000L / sampleRate, 0);
                    // Bytes become samples per channel: 4096 stereo bytes give 1024.
                    samples += read / (2 * channels);
                }
                drain(info);
            }
        } catch (RuntimeException e) {
            // Errors after running turns false, such as those caused by stop releasing the codec,
            // are not reported.
            if (running && callback != null)
                callback.onAudioError("Audio encoder error: " + e);
        }
    }

    private void drain(MediaCodec.BufferInfo info) {
        while (true) {
            // A zero timeout means no wait; the loop ends as soon as nothing is ready.
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
                return;
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // the AudioSpecificConfig comes with the output format (csd-0)
                ByteBuffer csd = codec.getOutputFormat().getByteBuffer("csd-0");
                // The header is copied out of the format's buffer into its own array.
                byte[] header = new byte[csd.remaining()];
                csd.get(header);
                if (callback != null)
                    callback.onAudioHeader(header, 0, header.length, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                continue;
            }
            // Any other negative code, such as output buffers changed, loops again, and the buffer
            // array is fetched fresh each time.
            if (index < 0)
                continue; // buffers changed
            ByteBuffer output = codec.getOutputBuffers()[index];
            byte[] data = new byte[info.size];
            // Starts at the data offset; get copies info.size bytes.
            output.position(info.offset);
            output.get(data);
            // The buffer goes back to the codec before the callback runs, since the data is
            // already copied.
            codec.releaseOutputBuffer(index, false);
            if (callback == null || data.length == 0)
                continue;
            // Config buffers are skipped because the header was already sent from the output
            // format.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0)
                callback.onAudioFrame(data, info.presentationTimeUs / 1000);
        }
    }
}
