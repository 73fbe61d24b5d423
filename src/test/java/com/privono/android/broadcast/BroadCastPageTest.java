package com.privono.android.broadcast;

import static com.privono.android.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.android.activities.EventDashboard;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Servers;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BroadCastPageTest {
    @After
    public void tearDown() {
        Servers.stop();
    }

    /** EventDashboard (3002) opens the page on the event's session; the speed test's pick is bound (3005) and restarts the controller. */
    @Test
    public void dashboardOpensPageWhoseSpeedTestPickReachesServerAndController() throws Exception {
        Servers.start();
        String user = StandIn.signIn("dash-code");
        String streamId = StandIn.createEvent(user, "Choir rehearsal").getJSONArray("sessions").getJSONObject(0).getString("stream");
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        Activity dashboard = Robolectric.buildActivity(EventDashboard.class).setup().get();
        assertTrue(waitFor(() -> dashboard.findViewById(R.id.go_live_now_layout).getVisibility() == View.VISIBLE, 60000));
        dashboard.findViewById(R.id.go_live_now_bt_dashboard).performClick();
        BroadCastPage page = Robolectric.buildActivity(BroadCastPage.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals(streamId, page.eventDetails.getPresentStreamId());

        page.findViewById(R.id.start_speed_test).performClick();
        waitFor(() -> false, 200);
        View root = ((SpeedTestDialogFragment) page.getSupportFragmentManager().findFragmentByTag("speed_test_fragment"))
                .getDialog().getWindow().getDecorView();
        WebView web = (WebView) root.findViewWithTag("web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/www.speedcheck-host.example/speedTest"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, url + "?start=true"));
        assertTrue(client.shouldOverrideUrlLoading(web, url + "/success?&upload=3.20&lat=12"));
        assertEquals(View.GONE, web.getVisibility());
        ArrayList<View> picks = new ArrayList<>();
        root.findViewsWithText(picks, "medium (recommended)", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, picks.size());
        root.findViewsWithText(picks, "high", View.FIND_VIEWS_WITH_TEXT);
        picks.get(1).performClick();

        assertTrue(waitFor(() -> "480p".equals(session(streamId)), 60000));
        StreamingActionControllerKitKat controller = ReflectionHelpers.getField(page, "mController");
        assertEquals("high", controller.mRSSignal.getQuality());
        assertEquals(streamId + "_480p", controller.mRSSignal.getStreamKey());
    }

    /** The format of the stream's session on the server. */
    static String session(String streamId) {
        try {
            JSONObject state = ApiServer.state();
            String eventId = state.getJSONObject("streams").getJSONObject(streamId).getString("event");
            return state.getJSONObject("events").getJSONObject(eventId).getJSONArray("sessions").getJSONObject(0).getString("format");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
