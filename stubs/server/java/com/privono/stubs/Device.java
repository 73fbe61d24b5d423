package com.privono.stubs;

import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privono.android.gles.OpenGLRenderer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone's camera, microphone, codecs and display under Robolectric (not real hardware), for the
 * start command and the tests: a back and a front camera; an H.264 encoder that gives its SPS and PPS once as the
 * codec-config buffer as it starts, and whose input surface turns each EGL swap into one frame of bitrate / 8 / 30 bytes
 * (a key frame every 15 frames, a P slice between); an AAC encoder with its
 * AudioSpecificConfig as csd-0; a microphone giving 20 ms of silence per read; a display that draws its frames on
 * the looper's clock (the test class needs @GraphicsMode(NATIVE)).
 * GLSurfaceView's thread gets no surface here, so surfaceReady() runs its renderer's surface callbacks on that thread
 * (again whenever the view resumes), and a camera thread posts a frame to the camera's SurfaceTexture every 33 ms, as
 * the camera does. Register the shadows with @Config(shadows = {Device.Codec.class, Device.Egl.class, Device.Gl.class}).
 * Below API 18 the preview is a plain SurfaceView (surfaceReady(SurfaceView)) and the camera hands its preview frames
 * to a camera-fed encoder from the codec list: register Device.Cam as well.
 */
public final class Device {
    static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, 0x01}, PPS = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    static final byte[] IDR = {0x65, (byte) 0x88, 0x10}, SLICE = {0x41, (byte) 0x9A, 0x22}, AAC_CONFIG = {0x12, 0x08};
    static final byte[] START = {0, 0, 0, 1};
    private static volatile Thread camera;

    private Device() {
    }

    /** An encoder's input surface: what is drawn into it and swapped becomes one input frame. */
    @Implements(MediaCodec.class)
    public static class Codec extends ShadowMediaCodec {
        static volatile MediaCodec surfaceCodec;
        /** The video encoder's bitrate as configured, then each set through setParameters. */
        public static final List<Integer> bitrates = new CopyOnWriteArrayList<Integer>();
        @RealObject
        MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            surfaceCodec = codec;
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void native_start() {
            super.native_start();
            if (codec == surfaceCodec) {
                codec.queueInputBuffer(codec.dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            }
        }

        @Implementation
        protected void signalEndOfInputStream() {
            codec.queueInputBuffer(codec.dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        @Implementation
        protected void setParameters(Bundle params) {
            bitrates.add(params.getInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE));
        }
    }

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec codec = Codec.surfaceCodec;
            int index = codec == null ? -1 : codec.dequeueInputBuffer(0);
            if (index >= 0) {
                codec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, 0);
            }
            return true;
        }
    }

    /** The preview's GL surface: once there, it is created and sized again each time the view resumes. */
    @Implements(GLSurfaceView.class)
    public static class Gl extends ShadowGLSurfaceView {
        @RealObject
        GLSurfaceView view;
        boolean ready;

        @Implementation
        protected void onResume() {
            if (ready) {
                surfaceCallbacks(view);
            }
        }
    }

    /**
     * The camera's preview: while it runs, each buffer given back by addCallbackBuffer returns as a frame, one per 33 ms.
     * As on a phone, getParameters gives a copy: a change reaches the camera only through setParameters.
     */
    @Implements(Camera.class)
    public static class Cam extends ShadowCamera {
        final LinkedBlockingQueue<byte[]> buffers = new LinkedBlockingQueue<byte[]>();
        volatile Thread frames;
        @RealObject
        Camera real;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, real));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }

        @Implementation
        protected void addCallbackBuffer(byte[] buffer) {
            buffers.add(buffer);
        }

        @Implementation
        protected void startPreview() {
            super.startPreview();
            frames = new Thread("Device preview") {
                @Override
                public void run() {
                    while (frames == this && !isReleased()) {
                        byte[] frame = buffers.poll();
                        if (frame != null) {
                            invokePreviewCallback(frame);
                        }
                        Device.sleep(33);
                    }
                }
            };
            frames.setDaemon(true);
            frames.start();
        }

        @Implementation
        protected void stopPreview() {
            super.stopPreview();
            frames = null;
        }
    }

    public static void install() {
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealDrawTraversals(true);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Codec.bitrates.clear();
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(16, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
            int frames;

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (frames < 0) {
                    out.put(START).put(SPS).put(START).put(PPS);
                } else {
                    byte[] frame = new byte[Codec.bitrates.get(Codec.bitrates.size() - 1) / 8 / 30];
                    Arrays.fill(frame, (byte) 0x5A);
                    System.arraycopy(frames % 15 == 0 ? IDR : SLICE, 0, frame, 0, 3);
                    out.put(START).put(frame);
                }
                frames++;
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                frames = -1;
                Codec.bitrates.add(format.getInteger(MediaFormat.KEY_BIT_RATE));
            }
        }));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(new byte[]{0x21, 0x10, 0x05});
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                format.setByteBuffer("csd-0", ByteBuffer.wrap(AAC_CONFIG));
            }
        }));
        // the encoder a camera-fed codec finds in the codec list (below API 18), taking NV12 frames of up to 640x480
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder("device.avc.encoder", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            int frames;

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // SPS and PPS once, before the first frame
                for (byte[] nal : frames == 0 ? new byte[][]{SPS, PPS, IDR} : new byte[][]{frames % 15 == 0 ? IDR : SLICE}) {
                    out.put(START).put(nal);
                }
                frames++;
            }
        }));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                sleep(20);
                return sizeInBytes;
            }
        });
    }

    /** The preview's GL surface appears (640x480), and the camera starts delivering frames. */
    public static void surfaceReady(GLSurfaceView view) {
        ((Gl) Shadow.extract(view)).ready = true;
        surfaceCallbacks(view);
        if (camera == null) {
            camera = new Thread("Device camera") {
                @Override
                public void run() {
                    try {
                        Method post = SurfaceTexture.class.getDeclaredMethod("postEventFromNative", WeakReference.class);
                        post.setAccessible(true);
                        while (camera == this) {
                            SurfaceTexture texture = OpenGLRenderer.getSurfaceTexture();
                            if (texture != null) {
                                post.invoke(null, new WeakReference<SurfaceTexture>(texture));
                            }
                            Device.sleep(33);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            camera.setDaemon(true);
            camera.start();
        }
    }

    /** A plain preview surface appears (640x480); a camera previewing on it delivers its frames through Device.Cam. */
    public static void surfaceReady(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, 640, 480);
    }

    static void surfaceCallbacks(GLSurfaceView view) {
        final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, 640, 480);
            }
        });
    }

    /** Stops the camera's frames and real drawing, which would outlast the test. */
    public static void off() {
        camera = null;
        ShadowView.setUseRealDrawTraversals(false);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
