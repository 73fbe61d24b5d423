package com.privono.android.broadcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;

import com.privono.android.R;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;
import com.privono.android.fragments.SocialFragment;
import com.privono.android.gles.OpenGLRenderer;
import com.privono.stubs.RtmpIngestServer;
import com.privono.stubs.Servers;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The KitKat controller as NewBroadCastPage and CreateEventFragment build and start it, on Robolectric's camera,
 * microphone and codecs, publishing to the stand-in RTMP ingest. GLSurfaceView's thread never gets a surface here,
 * so the test runs the renderer's surface callbacks on that thread and hands on camera frames, as the device would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StreamingActionControllerKitKatTest.SurfaceInputCodec.class, StreamingActionControllerKitKatTest.SwapFeedsEncoder.class})
public class StreamingActionControllerKitKatTest {
    static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, 0x01}, PPS = {0x68, (byte) 0xCE, 0x38, (byte) 0x80};
    static final byte[] IDR = {0x65, (byte) 0x88, 0x10}, SLICE = {0x41, (byte) 0x9A, 0x22}, AAC_CONFIG = {0x12, 0x08};

    /** An encoder's input surface: what is drawn into it and swapped becomes one input frame. */
    @Implements(MediaCodec.class)
    public static class SurfaceInputCodec extends ShadowMediaCodec {
        static volatile MediaCodec surfaceCodec;
        static volatile int bitrate;
        @RealObject
        MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            surfaceCodec = codec;
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            codec.queueInputBuffer(codec.dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        @Implementation
        protected void setParameters(Bundle params) {
            bitrate = params.getInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE);
        }
    }

    @Implements(EGL14.class)
    public static class SwapFeedsEncoder extends ShadowEGL14 {
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec codec = SurfaceInputCodec.surfaceCodec;
            int index = codec == null ? -1 : codec.dequeueInputBuffer(0);
            if (index >= 0)
                codec.queueInputBuffer(index, 0, 0, System.nanoTime() / 1000, 0);
            return true;
        }
    }

    ActivityController<NewBroadCastPage> activity;
    NewBroadCastPage page;
    StreamingActionControllerKitKat controller;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(16, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            int frames;

            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // H.264 in Annex B: SPS, PPS and a key frame every 15 frames, a P slice between
                if (frames++ % 15 == 0)
                    for (byte[] nal : new byte[][]{SPS, PPS, IDR})
                        out.put(new byte[]{0, 0, 0, 1}).put(nal);
                else
                    out.put(new byte[]{0, 0, 0, 1}).put(SLICE);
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
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                sleep(20);
                return sizeInBytes;
            }
        });
        // CreateEventFragment builds the controller as the page opens
        activity = Robolectric.buildActivity(NewBroadCastPage.class).setup();
        page = activity.get();
        controller = (StreamingActionControllerKitKat) page.mController;
        // the event the page created (createQuickEvent)
        page.eventDetails = new EventDetails();
        page.eventDetails.setId("ev1");
        page.eventDetails.setName("My event");
        page.selectedSession = new Session();
        page.selectedSession.setFormat("360p");
    }

    @After
    public void tearDown() {
        activity.pause().stop().destroy();
        Servers.stop();
    }

    /** The page goes live once the event is created, then the GL thread's surface callbacks start publishing. */
    void goLive(String streamKey) throws Exception {
        page.eventDetails.getStreamKeys().put("360p", streamKey);
        page.switchToSocialFragment(new SocialFragment());
        ((GLSurfaceView) page.findViewById(R.id.sv_broadcast_preview_surfaceview)).queueEvent(new Runnable() {
            @Override
            public void run() {
                controller.mRenderer.onSurfaceCreated(null, null);
                controller.mRenderer.onSurfaceChanged(null, 640, 480);
            }
        });
    }

    /** Hands camera frames to the controller (as the SurfaceTexture does) and runs the main looper until done. */
    boolean framesUntil(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            SurfaceTexture texture = OpenGLRenderer.getSurfaceTexture();
            if (texture != null)
                controller.onFrameAvailable(texture);
            sleep(33);
        }
        return done.getAsBoolean();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void publishesCameraAndMicrophoneToTheIngestAndRecordsUntilStopped() throws Exception {
        goLive("key1");
        assertTrue(framesUntil(() -> RtmpIngestServer.stream("key1") != null && RtmpIngestServer.stream("key1").audioCount() > 0));
        // as the page does once the user starts
        controller.startRecording();
        RtmpIngestServer.Stream stream = RtmpIngestServer.stream("key1");
        assertTrue(framesUntil(() -> stream.videoCount() > 40 && stream.audioCount() > 10));
        assertEquals(1, RtmpIngestServer.connections());
        assertTrue(stream.connected && stream.published);
        assertEquals("live360p_v1", stream.app);
        // the AVC sequence header from the encoder's SPS/PPS, then the key frame; the AAC header, then raw frames
        assertArrayEquals(new byte[]{0x17, 0, 0, 0, 0, 1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, 5},
                Arrays.copyOf(stream.firstVideo().body, 13));
        assertEquals(0x17, stream.videoTags().get(1).body[0]);
        assertArrayEquals(new byte[]{(byte) 0xAF, 0, 0x12, 0x08}, stream.firstAudio().body);

        page.actionToggle();
        assertTrue(framesUntil(() -> stream.closed));
        File recording = new File(StreamingActionControllerKitKat.getLastRecordedFilepath());
        assertTrue(recording.getName(), recording.getName().endsWith("_My_event.mp4") && recording.length() > 0);
    }

    @Test
    public void reconnectsAfterTheIngestDropsThePublisherAndStepsTheBitrate() throws Exception {
        goLive("key2");
        assertTrue(framesUntil(() -> RtmpIngestServer.stream("key2") != null));
        RtmpIngestServer.Stream first = RtmpIngestServer.stream("key2");
        RtmpIngestServer.drop("key2");
        assertTrue(framesUntil(() -> RtmpIngestServer.stream("key2") != first && RtmpIngestServer.stream("key2").videoCount() > 0));
        assertEquals(2, RtmpIngestServer.connections());

        // the ladder alone (the muxer's own measurement stopped): from 300 kbit/s two drops of 40, then rises of 23
        // (steps shrink after a run of drops) up to the ceiling, lowered to 435 by that run
        controller.rtmp.stopBitrateChecks();
        controller.onRtmpDecreaseBitrate(0.5f);
        controller.onRtmpDecreaseBitrate(0.5f);
        assertTrue(framesUntil(() -> SurfaceInputCodec.bitrate == 220 * 1024));
        for (int i = 0; i < 10; i++)
            controller.onRtmpIncreaseBitrate();
        assertTrue(framesUntil(() -> SurfaceInputCodec.bitrate == 450 * 1024));
        assertFalse(RtmpMuxer.upperBitrateLimitReached);
        controller.onRtmpIncreaseBitrate();
        assertTrue(RtmpMuxer.upperBitrateLimitReached);
    }

    @Test
    public void switchesCameraAndFlashOnTheCamera() throws Exception {
        goLive("key3");
        assertTrue(framesUntil(() -> controller.camera != null));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        page.findViewById(R.id.imageviewswitchfullscreenmodeNew).performClick();
        assertTrue(framesUntil(() -> ShadowCamera.getLastOpenedCameraId() == 1 && controller.camera != null
                && shadowOf(controller.camera).isPreviewing()));
        // the controller turns the flash off as it configures the camera; the flash button steps on
        assertEquals("off", controller.camera.getParameters().getFlashMode());
        page.findViewById(R.id.imageviewflashfullscreenmodeNew).performClick();
        assertEquals("on", controller.camera.getParameters().getFlashMode());
        // once started, the filter strip fills with live thumbnails of the GL filters
        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.imageviewfiltercolorsfullscreenmodeNew).performClick();
        ViewGroup filters = (ViewGroup) page.findViewById(R.id.filters_list);
        assertTrue(framesUntil(() -> filters.getChildAt(8).getBackground() instanceof BitmapDrawable));
    }
}
