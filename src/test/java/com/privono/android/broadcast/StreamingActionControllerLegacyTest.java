package com.privono.android.broadcast;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.stubs.Device;
import com.privono.stubs.RtmpIngestServer;
import com.privono.stubs.Servers;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Below API 18 the broadcast screens build the Legacy controller on their preview; here on the screen as a device
 * below API 18 inflates it, on Robolectric's camera, microphone and codecs (the Device stand-in), publishing to the
 * stand-in RTMP ingest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.Codec.class, Device.Cam.class})
public class StreamingActionControllerLegacyTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Device.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Device.off();
        Servers.stop();
    }

    /** The layout as inflated below API 18, where the preview comes from res/layout rather than res/layout-v18. */
    View inflateBelowApi18(int layout) throws IOException {
        XmlResourceParser preview = activity.getAssets().openXmlResourceParser("res/layout/broadcast_preview.xml");
        Resources res = activity.getResources();
        Resources below18 = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public XmlResourceParser getLayout(int id) {
                return id == R.layout.broadcast_preview ? preview : super.getLayout(id);
            }
        };
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return below18;
            }
        };
        return LayoutInflater.from(activity).cloneInContext(context).inflate(layout, null);
    }

    @Test
    public void publishesFromThePlainPreviewBelowApi18() throws Exception {
        // both screens' previews: plain below API 18, GL from it (as this host inflates them)
        View fullScreen = inflateBelowApi18(R.layout.activity_full_screen_mode_new);
        assertEquals(SurfaceView.class, fullScreen.findViewById(R.id.sv_broadcast_preview_surfaceview).getClass());
        View page = inflateBelowApi18(R.layout.activity_broadcast_page);
        assertEquals(SurfaceView.class, page.findViewById(R.id.preview).getClass());
        LayoutInflater inflater = activity.getLayoutInflater();
        assertTrue(inflater.inflate(R.layout.activity_full_screen_mode_new, null).findViewById(R.id.sv_broadcast_preview_surfaceview) instanceof GLSurfaceView);
        assertTrue(inflater.inflate(R.layout.activity_broadcast_page, null).findViewById(R.id.preview) instanceof GLSurfaceView);

        // as BroadCastPage.setUpBroadCast builds it below API 18
        activity.setContentView(page);
        SurfaceView preview = (SurfaceView) page.findViewById(R.id.preview);
        StreamingActionControllerLegacy controller = new StreamingActionControllerLegacy(activity,
                (PreviewLayout) page.findViewById(R.id.broadcast_preview_layout), (TextView) page.findViewById(R.id.live_indicator), preview);
        controller.setStreamKey("legacy1", "360p");
        controller.prepare();
        // the preview's surface appears: the camera opens and, a second later, publishing starts
        Device.surfaceReady(preview);
        assertTrue(waitFor(() -> RtmpIngestServer.stream("legacy1") != null
                && RtmpIngestServer.stream("legacy1").videoCount() > 10 && RtmpIngestServer.stream("legacy1").audioCount() > 10, 20000));
        RtmpIngestServer.Stream stream = RtmpIngestServer.stream("legacy1");
        assertTrue(stream.connected && stream.published);
        assertEquals("live360p", stream.app);

        controller.actionPublish();
        assertTrue(waitFor(() -> stream.closed, 20000));
        controller.destroy();
    }

    /** Audio stamps pass unchanged; video moves toward them by the smallest gap (over 300 ms, under 1 s) of an interval. */
    @Test
    public void shiftsVideoByTheWholeGapAndOnlyByGapsUnderASecond() {
        AvSyncTimestamper sync = new AvSyncTimestamper(null);
        ReflectionHelpers.setField(sync, "logIntervalMs", 0L); // each stamp closes an interval (5 s on the phone)
        assertEquals(10400, sync.adjustAudioTime(10400));
        sync.adjustVideoTime(10000); // the first interval records no gap
        assertEquals(10400, sync.adjustVideoTime(10000));
        // the gap grows to 800: the video moves by all of it
        sync.adjustAudioTime(20800);
        assertEquals(20800, sync.adjustVideoTime(20000));
        // gaps of more than a second (here video 1.5 s ahead) leave the shift as it is
        sync.adjustAudioTime(30000);
        assertEquals(32300, sync.adjustVideoTime(31500));
    }
}
