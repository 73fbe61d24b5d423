/*
 * Drives the speed-test dialog from the broadcast pages, from the dashboard, from the
 * new-broadcast page and from a bare host. It answers the test's WebView through its client and
 * clicks a quality in the result list. It then checks that the server session's format and the
 * publish key follow that choice. Each test starts the servers and installs the device shadows
 * first, and tearDown closes the opened activities before switching both off. Waits poll up to 60
 * s because publishing and restarts run on background threads.
 */
package com.privono.android.broadcast;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.android.activities.EventDashboard;
import com.privono.android.signals.BroadCastSignals.RestartBroadCastSignal;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Device;
import com.privono.stubs.RtmpIngestServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The speed test on both broadcast pages: its pick is bound to the stream (3005) and restarts the controller with it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.Codec.class, Device.Egl.class, Device.Gl.class})
public class SpeedTestDialogFragmentTest {
    @Before
    public void setUp() throws Exception {
        Servers.start();
        // Must follow Servers.start so the camera, codec and GL shadows are ready before any page
        // builds its controller.
        Device.install();
    }

    @After
    public void tearDown() {
        // Activities are closed first so their controllers stop while the device and servers still
        // answer.
        StandIn.closeAll();
        Device.off();
        Servers.stop();
    }

    /**
     * EventDashboard (3002) shows the event and opens BroadCastPage on the event's session, whose preview publishes; its speed-test button:
     * the broadcast goes on under the picked quality's key, and the camera switches, also when asked during a restart;
     * leaving the page stops the publish.
     */
    @Test
    public void broadCastPageFromDashboardBindsThePickedQuality() throws Exception {
        String user = StandIn.signIn("Omar");
        String streamId = StandIn.createEvent(user, "Choir rehearsal");
        Activity dashboard = StandIn.open(EventDashboard.class, null);
        // The go-live layout turns visible only once the dashboard has loaded the event created
        // above.
        assertTrue(waitFor(() -> dashboard.findViewById(R.id.go_live_now_layout).getVisibility() == View.VISIBLE, 60000));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_dash).getVisibility());
        dashboard.findViewById(R.id.go_live_now_bt_dashboard).performClick();
        BroadCastPage page = (BroadCastPage) StandIn.next(dashboard);
        assertEquals(streamId, page.eventDetails.getPresentStreamId());
        // The preview starts publishing only after its GL surface is reported ready, which here
        // yields the _360p key.
        Device.surfaceReady((GLSurfaceView) page.findViewById(R.id.preview));
        assertTrue(waitFor(() -> Start.publishing(streamId + "_360p"), 60000));

        page.findViewById(R.id.start_speed_test).performClick();
        pick(page, "high");
        // The pick is verified on the server side: the session of the event behind streamId must
        // switch to 480p.
        assertTrue(waitFor(() -> "480p".equals(format(streamId)), 60000));
        // Audio arriving on the new key shows the restarted publish carries media, not only a
        // connection.
        assertTrue(waitFor(() -> Start.publishing(streamId + "_480p") && RtmpIngestServer.stream(streamId + "_480p").audioCount() > 0, 60000));
        page.findViewById(R.id.switch_camera).performClick();
        assertTrue(waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1, 60000));
        // a switch asked while a restart still runs is not dropped as that restart ends
        StreamingActionControllerKitKat controller = ReflectionHelpers.getField(page, "mController");
        controller.restartController(new RestartBroadCastSignal("high", false) {
            @Override
            public String getStreamFormat() {
                // Issued from inside getStreamFormat, so this second restart arrives while the
                // outer one is still running; camera id 0 below shows it was applied.
                controller.restartController(new RestartBroadCastSignal(null, true));
                return null;
            }
        });
        assertTrue(waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0, 60000));
        StandIn.leave(page);
        TextureMovieEncoder encoder = ReflectionHelpers.getStaticField(StreamingActionControllerKitKat.class, "sVideoEncoder");
        // The encoder is the controller's static one; its inner encoder becoming null shows
        // leaving the page stopped the publish.
        assertTrue(waitFor(() -> encoder.getEncoder() == null, 60000));
    }

    /** NewBroadCastPage shows the test once the pre-live setup has started the stream. */
    @Test
    public void newBroadCastPageTestsBeforeGoingLive() throws Exception {
        StandIn.signIn("Kofi");
        NewBroadCastPage page = StandIn.open(NewBroadCastPage.class, null);
        page.findViewById(R.id.iv_go_live).performClick();
        // The dialog is found by the tag "speed_test_fragment" once the pre-live setup has started
        // the stream.
        assertTrue(waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("speed_test_fragment") != null, 60000));
        String streamId = page.eventDetails.getPresentStreamId();
        pick(page, "low");
        assertTrue(waitFor(() -> "240p".equals(format(streamId)), 60000));
        // A pick of low must leave the controller's restart signal with the _240p key and quality
        // low.
        assertRestartedWith(page, "low", streamId + "_240p");
    }

    /** Closed before the page reports back: the fallback choice no longer comes up 20 s later. */
    @Test
    public void closedBeforeTheFallback() throws Exception {
        FragmentActivity host = StandIn.open(FragmentActivity.class, null);
        SpeedTestDialogFragment test = new SpeedTestDialogFragment();
        test.show(host.getSupportFragmentManager(), "speed_test_fragment");
        Start.speedTestPage(host);
        test.dismiss();
        // Idling 31 s covers the 20 s fallback delay; a null activity afterwards shows the
        // dismissed dialog was not shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(test.getActivity() == null);
    }

    /** The page reports back through the WebView client (start, then the result); the quality is picked. */
    private static void pick(FragmentActivity page, String quality) throws Exception {
        // The WebView the dialog loaded the speed-test page into; it is found through the host
        // activity.
        WebView web = Start.speedTestPage(page);
        View root = web.getRootView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/www.speedcheck-host.example/speedTest"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The start report returns false, so the WebView keeps loading it, while the success URL
        // below is consumed and ends the test.
        assertFalse(client.shouldOverrideUrlLoading(web, url + "?start=true"));
        // An upload of 3.20 in the success URL is followed by exactly one "medium (recommended)"
        // entry in the list checked below.
        assertTrue(client.shouldOverrideUrlLoading(web, url + "/success?&upload=3.20&lat=12"));
        assertEquals(View.GONE, web.getVisibility());
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, "medium (recommended)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        // findViewsWithText matches text that contains the quality case-insensitively, and the
        // first match is clicked.
        root.findViewsWithText(found, quality, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void assertRestartedWith(Activity page, String quality, String key) throws Exception {
        StreamingActionControllerKitKat controller = ReflectionHelpers.getField(page, "mController");
        // The signal is replaced on restart, so the key is polled first and only then is the
        // quality compared.
        assertTrue(waitFor(() -> controller.mRSSignal != null && key.equals(controller.mRSSignal.getStreamKey()), 60000));
        assertEquals(quality, controller.mRSSignal.getQuality());
    }

    /** The format of the stream's session on the server. */
    private static String format(String streamId) {
        try {
            JSONObject state = ApiServer.state();
            // The stream id maps to its event id in the server state, and the event's first
            // session holds the format.
            String eventId = state.getJSONObject("streams").getJSONObject(streamId).getString("event");
            return state.getJSONObject("events").getJSONObject(eventId).getJSONArray("sessions").getJSONObject(0).getString("format");
        } catch (Exception e) {
            // Wrapping the checked JSONException lets this be called inside the waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }
}
