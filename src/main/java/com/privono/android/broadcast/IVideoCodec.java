/*
 * Encodes camera preview frames to H.264 with MediaCodec's ByteBuffer API and passes the output to
 * a listener as separate NAL units. prepare picks an encoder and a YUV layout. start begins the
 * codec and registers three reusable preview buffers. Each onPreviewFrame copies a frame in,
 * queues it with a time measured from start, and drains whatever output is ready. start must
 * follow prepare, and stop releases the codec. onPreviewFrame, start and stop share the object's
 * lock, so a frame is never encoded while the codec is being stopped.
 */
package com.privono.android.broadcast;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.view.Surface;

import com.privono.android.util.AppLibrary;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder for devices below API 18: NV21 preview frames of the camera go into MediaCodec
 * input buffers; the output is split into NAL units without start codes, with pts/dts in ms.
 */
public class IVideoCodec implements Camera.PreviewCallback {
    private static final String TAG = "IVideoCodec";
    private static final String MIME = "video/avc";

    /** Implemented by the controllers; the same calls as the KitKat encoder's. */
    public interface Callback extends VideoEncoderCore.Callback {
    }

    private final Camera camera;
    private final int width, height, fps, bitrateKbps;
    private Callback listener;
    private Surface surface; // the preview surface; the camera draws to it, the frames come by callback
    private MediaCodec codec;
    /**
     * Set by prepare to the semi-planar or planar YUV constant the chosen encoder accepts; putYuv
     * reorders the chroma to match it.
     */
    private int colorFormat;
    /**
     * Set by start, and cleared by stop or by an encoder error; onPreviewFrame does nothing while
     * it is false.
     */
    private boolean running;
    /**
     * drain updates frameCount and lastTimestampUs on this object; stop logs the count.
     */
    private final EncoderOutputBuffer output = new EncoderOutputBuffer(this);
    private final EncoderTiming timing = new EncoderTiming(this);
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public IVideoCodec(Camera camera, int width, int height, int fps, int bitrateKbps) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrateKbps = bitrateKbps;
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Picks an AVC encoder taking semi-planar (preferred) or planar YUV and configures it. */
    public void prepare() throws IOException {
        String name = null;
        // Scans the codecs until an AVC encoder accepts a usable colour format; the name == null
        // test ends the scan at the first match.
        for (int i = 0; i < MediaCodecList.getCodecCount() && name == null; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder())
                continue;
            for (String type : codecInfo.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(MIME))
                    continue;
                // Semi-planar always wins. Planar is taken only while nothing is picked, so a
                // codec that lists planar before semi-planar still ends on semi-planar.
                for (int format : codecInfo.getCapabilitiesForType(MIME).colorFormats) {
                    if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                            || (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar && colorFormat == 0))
                        colorFormat = format;
                }
                if (colorFormat != 0)
                    name = codecInfo.getName();
            }
        }
        if (name == null)
            throw new IOException("No H.264 encoder for YUV input");
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // Converts kilobits to bits per second with a factor of 1024, so 1000 gives 1,024,000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrateKbps * 1024);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // Asks for one key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createByCodecName(name);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        AppLibrary.log_d(TAG, name + " " + width + "x" + height + " color format " + colorFormat);
    }

    public synchronized void start() {
        codec.start();
        // Presentation times are measured from here, so the first frame is close to 0 µs.
        timing.baseTimeUs = System.nanoTime() / 1000;
        running = true;
        // An NV21 frame takes 12 bits per pixel, so 640x480 needs 460,800 bytes.
        int size = width * height * 3 / 2;
        // Three buffers cycle between the camera and onPreviewFrame, which hands each one back
        // when it is done.
        for (int i = 0; i < 3; i++)
            camera.addCallbackBuffer(new byte[size]);
        camera.setPreviewCallbackWithBuffer(this);
    }

    public synchronized void stop() {
        // Cleared first so that a callback arriving later returns at once.
        running = false;
        try {
            camera.setPreviewCallbackWithBuffer(null);
        } catch (RuntimeException e) {
            // the camera was already released
        }
        try {
            codec.stop();
        } catch (RuntimeException e) {
            AppLibrary.log_e(TAG, "Encoder stop failed: " + e);
        }
        // Released even when stop failed.
        codec.release();
        AppLibrary.log_d(TAG, output.frameCount + " frames encoded");
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera cam) {
        if (!running)
            return;
        try {
            // A timeout of 0 means the camera thread never blocks here.
            int index = codec.dequeueInputBuffer(0);
            if (index >= 0) { // otherwise the encoder is busy and the frame is dropped
                ByteBuffer input = codec.getInputBuffers()[index];
                input.clear();
                putYuv(data, input);
                // Stored on the shared timing object; a frame 2.5 s after start gets 2,500,000 µs.
                timing.ptsUs = System.nanoTime() / 1000 - timing.baseTimeUs;
                codec.queueInputBuffer(index, 0, width * height * 3 / 2, timing.ptsUs, 0);
            }
            // Output is drained after every frame, whether or not this frame could be queued.
            drain();
        } catch (RuntimeException e) {
            // Later frames return early because running is false, so the listener hears of the
            // error once.
            running = false;
            if (listener != null)
                listener.onVideoError("Video encoder error: " + e);
        } finally {
            // Always handed back, so the camera keeps the buffer in its pool. Without this the
            // three buffers run out and the callbacks stop.
            cam.addCallbackBuffer(data);
        }
    }

    /** NV21 (Y, then VU pairs) into NV12 (Y, then UV pairs) or I420 (Y, U, V planes). */
    private void putYuv(byte[] nv21, ByteBuffer input) {
        // quarter is the size of one chroma plane: 640x480 gives 307,200 luma bytes and 76,800
        // bytes each of U and V.
        int ySize = width * height, quarter = ySize / 4;
        input.put(nv21, 0, ySize);
        if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
            for (int i = 0; i < quarter; i++) {
                // NV21 stores V before U, so writing the odd byte first gives NV12's UV order.
                input.put(nv21[ySize + 2 * i + 1]);
                input.put(nv21[ySize + 2 * i]);
            }
        } else {
            // I420 takes all U bytes (the odd ones) first, then all V bytes.
            for (int i = 0; i < quarter; i++)
                input.put(nv21[ySize + 2 * i + 1]);
            for (int i = 0; i < quarter; i++)
                input.put(nv21[ySize + 2 * i]);
        }
    }

    private void drain() {
        while (true) {
            // Non-blocking: the loop ends as soon as no output is ready.
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER)
                return;
            // Format and buffer change notices carry no data; the loop asks again.
            if (index < 0)
                continue; // format or buffers changed
            ByteBuffer buffer = codec.getOutputBuffers()[index];
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data);
            codec.releaseOutputBuffer(index, false);
            // Codec config buffers (SPS/PPS) neither count as frames nor move the timestamp. They
            // go out stamped with the previous frame's time, which is 0 before any frame.
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                output.frameCount++;
                output.lastTimestampUs = info.presentationTimeUs;
            }
            // The same millisecond value is passed as both pts and dts; 2,500,000 µs gives 2500.
            long ms = output.lastTimestampUs / 1000;
            // Each output buffer may hold several start-code-separated NALs; every one goes to the
            // listener on its own.
            if (listener != null)
                for (byte[] nal : VideoEncoderCore.splitNals(data))
                    listener.onVideoNal(nal, ms, ms);
        }
    }
}
