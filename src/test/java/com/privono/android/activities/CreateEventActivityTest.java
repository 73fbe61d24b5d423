/*
 * Runs the broadcast flow end to end under Robolectric with native graphics and shadowed codec,
 * EGL and GL, against a stub API server and an RTMP ingest server. Each test signs in a user,
 * opens screens through StandIn so tearDown can stop them, brings up the preview surface, and then
 * checks the event and stream state recorded by the server and the ingest side. Stream modes are
 * read from the server's state through the stream helper. The waits use long timeouts because
 * event creation, publishing and status changes all happen off the test thread.
 */
package com.privono.android.activities;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.broadcast.BroadCastPage;
import com.privono.android.broadcast.StreamingActionControllerKitKat;
import com.privono.android.broadcast.TextureMovieEncoder;
import com.privono.android.data.EventDetails;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Device;
import com.privono.stubs.RtmpIngestServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.Codec.class, Device.Egl.class, Device.Gl.class})
public class CreateEventActivityTest {
    @After
    public void tearDown() {
        // Activities are stopped first, before the device shadows and the servers they talk to are
        // taken away.
        StandIn.closeAll();
        Device.off();
        Servers.stop();
    }

    /** CreateEventActivity -> SocialActivity creates the event (3011) -> BroadCastPage: a session chosen in the drawer goes live. */
    @Test
    public void namedEventIsCreatedAndItsChosenSessionGoesLive() throws Exception {
        Device.install();
        Servers.start();
        String user = StandIn.signIn("Lena");
        Activity create = StandIn.open(CreateEventActivity.class, null);
        ((EditText) create.findViewById(R.id.broadcast_name_et)).setText("Street food tour");
        ((EditText) create.findViewById(R.id.broadcast_description_et)).setText("Tasting stalls");
        create.findViewById(R.id.go_live_now_bt).performClick();
        Activity social = StandIn.next(create);
        // Tapping the tilt image continues, but the broadcast page is only started once the event
        // request returns, hence the wait for any started activity.
        social.findViewById(R.id.iv_tilt_phone).performClick();
        assertTrue(waitFor(() -> shadowOf(social).peekNextStartedActivity() != null, 60000));
        BroadCastPage page = (BroadCastPage) StandIn.next(social);
        // The page cannot encode or publish until its GL preview surface is reported ready.
        Device.surfaceReady((GLSurfaceView) page.findViewById(R.id.preview));

        // The event id comes from the extra the page was started with, which ties the server
        // record to this page.
        String eventId = ((EventDetails) page.getIntent().getSerializableExtra("event_details")).getId();
        JSONObject event = ApiServer.state().getJSONObject("events").getJSONObject(eventId);
        assertEquals("Street food tour", event.getString("name"));
        assertEquals(user, event.getJSONObject("user").getString("_id"));
        assertEquals("Tasting stalls", event.getString("description"));
        // The first session's stream is expected to be the one behind the drawer's first row,
        // clicked below.
        String streamId = event.getJSONArray("sessions").getJSONObject(0).getString("stream");

        // The session drawer is a fragment tagged session_frag whose root view is the list.
        ListView list = (ListView) page.getSupportFragmentManager().findFragmentByTag("session_frag").getView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Once the start button appears, the chosen stream is expected to be in testing, not yet
        // live.
        assertTrue(waitFor(() -> page.findViewById(R.id.start_session).getVisibility() == View.VISIBLE, 60000));
        assertEquals("testing", stream(streamId).getString("mode"));
        page.findViewById(R.id.start_session).performClick();
        // Starting asks for confirmation in an alert dialog, and so does stopping.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "live".equals(stream(streamId).optString("mode")), 60000));
        // The ingest stream name is the stream id plus the format suffix, so a stream id abc is
        // published as abc_360p.
        RtmpIngestServer.Stream rtmp = RtmpIngestServer.stream(streamId + "_360p");
        assertTrue(rtmp.published && !rtmp.closed);

        // Pressing the same button again ends the session: the mode becomes complete and the
        // ingest connection closes.
        page.findViewById(R.id.start_session).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> "complete".equals(stream(streamId).optString("mode")), 60000));
        assertTrue(waitFor(() -> rtmp.closed, 60000));
    }

    /** EventDashboard opens BroadCastPage on the session; a stream status request that fails once is asked again,
     * and the session comes to testing; a poll still queued when the page goes does not run, and the publish stops. */
    @Test
    public void failedStreamStatusRequestIsAskedAgain() throws Exception {
        Device.install();
        Servers.start();
        String user = StandIn.signIn("Omar");
        // The event is created directly on the server, so the dashboard finds a session ready to
        // go live on.
        String streamId = StandIn.createEvent(user, "Choir rehearsal");
        Activity dashboard = StandIn.open(EventDashboard.class, null);
        // The go-live layout only shows once the dashboard has loaded the event.
        assertTrue(waitFor(() -> dashboard.findViewById(R.id.go_live_now_layout).getVisibility() == View.VISIBLE, 60000));
        dashboard.findViewById(R.id.go_live_now_bt_dashboard).performClick();
        BroadCastPage page = (BroadCastPage) StandIn.next(dashboard);
        Device.surfaceReady((GLSurfaceView) page.findViewById(R.id.preview));
        // Publishing must already be under way, so the failure below lands on a real status poll.
        assertTrue(waitFor(() -> Start.publishing(streamId + "_360p"), 60000));
        // Calling the stored status callback with false acts as a failed request; the page must
        // schedule another status check instead of giving up.
        ReflectionHelpers.<RequestManager.OnRequestFinishCallback>getField(page, "streamStatusCallback").onBindParams(false, null);
        assertTrue(waitFor(() -> page.findViewById(R.id.start_session).getVisibility() == View.VISIBLE, 60000));
        assertEquals("testing", stream(streamId).getString("mode"));
        // A second failure queues one more poll just before the page is left, so leaving must
        // remove it from the handler.
        ReflectionHelpers.<RequestManager.OnRequestFinishCallback>getField(page, "streamStatusCallback").onBindParams(false, null);
        StandIn.leave(page);
        // After destroy, the page's handler must no longer hold the streamStatusCheck runnable.
        assertFalse(ReflectionHelpers.<Handler>getField(page, "mHandler").hasCallbacks(ReflectionHelpers.getField(page, "streamStatusCheck")));
        // The encoder is held in a static field of the controller, so it is read once here and
        // then checked until it is released.
        TextureMovieEncoder encoder = ReflectionHelpers.getStaticField(StreamingActionControllerKitKat.class, "sVideoEncoder");
        assertTrue(waitFor(() -> RtmpIngestServer.stream(streamId + "_360p").closed && encoder.getEncoder() == null, 60000));
    }

    // Wraps the checked JSON exceptions so the helper can be called inside waitFor lambdas.
    static JSONObject stream(String id) {
        try {
            return ApiServer.state().getJSONObject("streams").getJSONObject(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
