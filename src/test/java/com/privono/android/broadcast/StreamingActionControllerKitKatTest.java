package com.privono.android.broadcast;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.privono.android.R;
import com.privono.android.data.EventDetails;
import com.privono.android.data.Session;
import com.privono.android.fragments.SocialFragment;
import com.privono.stubs.Device;
import com.privono.stubs.RtmpIngestServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The KitKat controller as NewBroadCastPage and CreateEventFragment build and start it, on Robolectric's camera,
 * microphone and codecs (the Device stand-in), publishing to the stand-in RTMP ingest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.Codec.class, Device.Egl.class, Device.Gl.class})
public class StreamingActionControllerKitKatTest {
    ActivityController<NewBroadCastPage> activity;
    NewBroadCastPage page;
    StreamingActionControllerKitKat controller;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Device.install();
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
        if (!page.isDestroyed())
            activity.pause().stop().destroy();
        Device.off();
        Servers.stop();
    }

    /** The page goes live once the event is created, then the preview's surface appears and publishing starts. */
    void goLive(String streamKey) throws Exception {
        page.eventDetails.getStreamKeys().put("360p", streamKey);
        page.switchToSocialFragment(new SocialFragment());
        Device.surfaceReady((GLSurfaceView) page.findViewById(R.id.sv_broadcast_preview_surfaceview));
    }

    @Test
    public void publishesCameraAndMicrophoneToTheIngestAndRecordsUntilStopped() throws Exception {
        goLive("key1");
        assertTrue(waitFor(() -> RtmpIngestServer.stream("key1") != null && RtmpIngestServer.stream("key1").audioCount() > 0, 20000));
        // as the page does once the user starts
        controller.startRecording();
        RtmpIngestServer.Stream stream = RtmpIngestServer.stream("key1");
        assertTrue(waitFor(() -> stream.videoCount() > 40 && stream.audioCount() > 10, 20000));
        assertEquals(1, RtmpIngestServer.connections());
        assertTrue(stream.connected && stream.published);
        assertEquals("live360p_v1", stream.app);
        // the AVC sequence header from the encoder's SPS/PPS, then the key frame; the AAC header, then raw frames
        assertArrayEquals(new byte[]{0x17, 0, 0, 0, 0, 1, 0x42, (byte) 0xC0, 0x1E, (byte) 0xFF, (byte) 0xE1, 0, 5},
                Arrays.copyOf(stream.firstVideo().body, 13));
        assertEquals(0x17, stream.videoTags().get(1).body[0]);
        assertArrayEquals(new byte[]{(byte) 0xAF, 0, 0x12, 0x08}, stream.firstAudio().body);

        page.actionToggle();
        assertTrue(waitFor(() -> stream.closed, 20000));
        File recording = new File(StreamingActionControllerKitKat.getLastRecordedFilepath());
        assertTrue(recording.getName(), recording.getName().endsWith("_My_event.mp4") && recording.length() > 0);
    }

    @Test
    public void reconnectsAfterTheIngestDropsThePublisherAndStepsTheBitrate() throws Exception {
        goLive("key2");
        assertTrue(waitFor(() -> RtmpIngestServer.stream("key2") != null, 20000));
        RtmpIngestServer.Stream first = RtmpIngestServer.stream("key2");
        RtmpIngestServer.drop("key2");
        assertTrue(waitFor(() -> RtmpIngestServer.stream("key2") != first && RtmpIngestServer.stream("key2").videoCount() > 0, 20000));
        assertEquals(2, RtmpIngestServer.connections());

        // an ingest that reads slowly backs the video up, and the muxer's checks drop the bitrate by 40 kbit/s; read
        // normally again, good checks raise it by 23 (the rises shrink after a run of drops; 25 before any)
        List<Integer> rates = Device.Codec.bitrates;
        RtmpIngestServer.readDelay = 100;
        assertTrue(waitFor(() -> IntStream.range(1, rates.size()).anyMatch(i -> rates.get(i) == rates.get(i - 1) - 40 * 1024), 60000));
        RtmpIngestServer.readDelay = 0;
        assertTrue(waitFor(() -> IntStream.range(1, rates.size()).anyMatch(i -> rates.get(i) == rates.get(i - 1) + 23 * 1024), 60000));
    }

    @Test
    public void switchesCameraFlashFilterAndThemeOnTheCamera() throws Exception {
        goLive("key3");
        assertTrue(waitFor(() -> controller.camera != null, 20000));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        page.findViewById(R.id.imageviewswitchfullscreenmodeNew).performClick();
        assertTrue(waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1 && controller.camera != null
                && shadowOf(controller.camera).isPreviewing(), 20000));
        // the controller turns the flash off as it configures the camera; the flash button steps on
        assertEquals("off", controller.camera.getParameters().getFlashMode());
        page.findViewById(R.id.imageviewflashfullscreenmodeNew).performClick();
        assertEquals("on", controller.camera.getParameters().getFlashMode());
        // once started, the filter strip fills with live thumbnails of the GL filters
        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.sticker_pager) != null, 20000));
        page.findViewById(R.id.imageviewfiltercolorsfullscreenmodeNew).performClick();
        ViewGroup filters = (ViewGroup) page.findViewById(R.id.filters_list);
        assertTrue(waitFor(() -> filters.getChildCount() > 8 && filters.getChildAt(8).getBackground() instanceof BitmapDrawable, 20000));

        // a theme swiped in is burnt into the stream; swiped back to the clear page it comes off, also after a pause
        page.findViewById(R.id.temp_btnCancelForFilters).performClick();
        ViewPager themes = (ViewPager) page.findViewById(R.id.sticker_pager);
        themes.setCurrentItem(1);
        assertTrue(waitFor(() -> streamOverlays() > 0, 10000));
        themes.setCurrentItem(0);
        assertTrue(waitFor(() -> streamOverlays() == 0, 10000));
        assertTrue(waitFor(() -> Start.publishing("key3"), 20000));
        RtmpIngestServer.Stream stream = RtmpIngestServer.stream("key3");
        activity.pause();
        int before = stream.videoCount();
        activity.resume();
        assertTrue(waitFor(() -> stream.videoCount() > before + 30, 20000));
        assertEquals(0, streamOverlays());
    }

    /** A start that fails (here on a URL with no application) stops publishing again. */
    @Test
    public void stopsPublishingWhenTheStartFails() throws Exception {
        controller.prepare();
        controller.rtmpUrl = "rtmp://127.0.0.1";
        controller.actionPublish();
        assertTrue(waitFor(() -> !controller.isThreadWorking().isAlive() && !controller.isPublishing(), 20000));
    }

    /** A reconnect that fails (the ingest is down) is retried; once the ingest is back, the stream goes on. */
    @Test
    public void retriesAFailedReconnect() throws Exception {
        goLive("key4");
        assertTrue(waitFor(() -> Start.publishing("key4"), 20000));
        RtmpIngestServer.stop();
        // the drop is the first error, the failed reconnect the second
        assertTrue(waitFor(() -> ReflectionHelpers.<Integer>getField(controller, "rtmpErrorCounter") >= 2, 20000));
        RtmpIngestServer.start(Integer.parseInt(System.getProperty("privono.local").split(":")[1]) + 2);
        assertTrue(waitFor(() -> Start.publishing("key4"), 20000));
    }

    /** The sharp focus (thumbnail capture, refocus) takes the camera from fixed to auto focus. */
    @Test
    @Config(shadows = Device.Cam.class) // the camera's parameters are a copy, as on a phone
    public void sharpFocusPutsTheCameraOnAutoFocus() throws Exception {
        goLive("key5");
        assertTrue(waitFor(() -> controller.camera != null && shadowOf(controller.camera).isPreviewing(), 20000));
        Camera.Parameters fixed = controller.camera.getParameters();
        fixed.setFocusMode("fixed");
        controller.camera.setParameters(fixed);
        controller.mSharpOnceFocusRunnable.run();
        assertEquals("auto", controller.camera.getParameters().getFocusMode());
    }

    /** The threads it replaces or is done with end: the sensor thread after a sharp move, the renderer's at destroy. */
    @Test
    public void endsTheThreadsItReplacesOrIsDoneWith() throws Exception {
        goLive("key6");
        Thread sensor = ReflectionHelpers.getField(controller, "mSensorThread");
        Arrays.fill(controller.mVel, 100f); // far over the sharp-move threshold
        controller.mLastCameraFocusTime = 0;
        controller.mSensorHandler.post(controller.mSmoothFocusRunnable);
        assertTrue(waitFor(() -> ReflectionHelpers.getField(controller, "mSensorThread") != sensor && !sensor.isAlive(), 10000));

        Thread renderer = controller.mRenderer.handlerThread;
        activity.pause().stop().destroy();
        renderer.join(10000);
        assertFalse(renderer.isAlive());
    }

    /** The overlays in the stream's scene (the encoder's overlay layer). */
    static int streamOverlays() {
        Object scene = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(StreamingActionControllerKitKat.class, "sVideoEncoder"), "renderer");
        return ReflectionHelpers.<List<?>[]>getField(scene, "layers")[3].size();
    }
}
