/*
 * Runs the broadcaster's go-live flow in NewBroadCastPage under Robolectric, with native graphics
 * and Device shadows for the codec, EGL and GL, against the servers and RTMP ingest started in
 * setUp. goLive() walks the pre-live screen to the testing state and confirms going live. The
 * tests then follow NewBroadCastPage's static mStatus through its BroadCastStatus states and check
 * server state through ApiServer.state(), ChatServer and RtmpIngestServer. Because mStatus is
 * static, its value carries over between tests unless a test sets it, as beforeGoingLive does.
 * tearDown closes pages opened through StandIn, turns the device off and clears the Twitter
 * session and Facebook token before stopping the servers.
 */
package com.privono.android.broadcast;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.broadcast.NewBroadCastPage.BroadCastStatus;
import com.privono.android.fragments.CreateEventFragment;
import com.privono.android.fragments.VideoEditorFragment;
import com.privono.android.fragments.VideoEditorFragmentTest;
import com.privono.android.uploader.UploadService;
import com.privono.stubs.ApiServer;
import com.privono.stubs.ChatServer;
import com.privono.stubs.Device;
import com.privono.stubs.Start;
import com.privono.stubs.RtmpIngestServer;
import com.privono.stubs.Servers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Device.Codec.class, Device.Egl.class, Device.Gl.class})
public class GoLiveTest {
    @Before
    public void setUp() throws Exception {
        Servers.start();
        // Device.install runs after the servers start; tearDown undoes both in reverse order.
        Device.install();
    }

    @After
    public void tearDown() {
        // Clears the social sign-ins that goesLiveChatsAndStops sets, so they do not carry into
        // later tests.
        StandIn.closeAll();
        Device.off();
        com.twitter.sdk.android.Twitter.logOut();
        AccessToken.setCurrentAccessToken(null);
        Servers.stop();
    }

    // Accepts the latest AlertDialog; used after each start or stop button press, since each one
    // asks first.
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** From the dashboard's go-live button through the pre-live screen (quality, title, posts on) to testing, then go live. */
    static NewBroadCastPage goLive(String quality) throws Exception {
        // Opened without an intent through StandIn, whose closeAll in tearDown closes it.
        NewBroadCastPage page = StandIn.open(NewBroadCastPage.class, null);
        page.findViewById(R.id.iv_go_live).performClick();
        // The share icon's presence marks the pre-live screen as shown.
        assertTrue(waitFor(() -> page.findViewById(R.id.iv_fb_share) != null, 10000));
        Device.surfaceReady((GLSurfaceView) page.findViewById(R.id.sv_broadcast_preview_surfaceview));
        // the preview publishes as soon as its surface is there, while the speed test measures
        assertTrue(waitFor(() -> Start.publishing(page.getStreamKey()), 10000));
        // Completes the speed test with the given quality label.
        Start.speedTest(page, quality);
        ((EditText) page.findViewById(R.id.et_social_title)).setText("evening walk");
        // Both share toggles are switched on before going live.
        page.findViewById(R.id.iv_fb_share).performClick();
        page.findViewById(R.id.iv_twitter_share).performClick();
        page.findViewById(R.id.btn_social_go_live).performClick();
        // Going live from the pre-live screen first enters the testing state; up to 20 s is
        // allowed.
        assertTrue(waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_BROADCAST_TESTING, 20000));
        // The same full-screen button both starts and stops, each time behind a confirm dialog.
        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        confirm();
        return page;
    }

    @Test
    public void goesLiveChatsAndStops() throws Exception {
        String me = StandIn.signIn("Me");
        // With a Facebook token and a Twitter session present, both posts checked below go out.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", Long.MAX_VALUE));
        com.twitter.sdk.android.Twitter.getSessionManager().session = "tw-session";
        NewBroadCastPage page = goLive("high");
        assertTrue(waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_BROADCAST_LIVE, 10000));
        // "high" maps to 480p in BroadCastSettings, so the stream key is the id plus "_480p".
        assertEquals(page.getStreamId() + "_480p", page.getStreamKey());

        // on the server: the title, live, the thumbnail (3026) and the posts once both are there
        String streamId = page.getStreamId();
        JSONObject event = ApiServer.call(me, "getStreamVideoData", "streamId", streamId).getJSONObject("value").getJSONObject("event");
        // The title typed as "evening walk" is stored capitalized.
        assertEquals("Evening walk", event.getString("name"));
        // The Facebook post and the single share count arrive asynchronously, so they are polled.
        assertTrue(waitFor(() -> stream(streamId).has("facebookPost") && stream(streamId).optInt("shares") == 1, 10000));
        event = ApiServer.call(me, "getStreamVideoData", "streamId", streamId).getJSONObject("value").getJSONObject("event");
        // The thumbnail is named after the stream key and stored under streamapp.images in
        // ApiServer.STORAGE.
        assertEquals("event/mobile/" + page.getStreamKey() + ".jpg", event.getString("imageUrl"));
        assertTrue(new File(ApiServer.STORAGE, "streamapp.images/" + event.getString("imageUrl")).isFile());
        List<String> tweets = com.twitter.sdk.android.Twitter.tweets;
        assertTrue(tweets.get(tweets.size() - 1).startsWith("LIVE: Evening walk on #LiveApp"));
        RtmpIngestServer.Stream rtmp = RtmpIngestServer.stream(page.getStreamKey());
        // The ingest must have seen the publish plus at least one video and one audio message.
        assertTrue(rtmp.published && rtmp.videoCount() > 0 && rtmp.audioCount() > 0);

        // chat (the page joins its stream's room 3 s after connecting): a viewer joins, writes and likes; the
        // broadcaster answers from the emoticon strip
        assertTrue(waitFor(() -> ChatServer.hosted(streamId), 10000));
        // forceNew opens a connection separate from the page's own; hostUrl points chat.example at
        // the local chat server.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket viewer = IO.socket(RequestManager.hostUrl("http://chat.example/"), options).connect();
        // Reused for viewerInit and videoLiked; saveChat gets a copy made through toString, so
        // adding message does not change it.
        JSONObject init = new JSONObject().put("streamId", streamId).put("userId", "v1").put("username", "Viewer")
                .put("profileImage", "").put("state", "live").put("source", "mobile");
        viewer.emit("viewerInit", init);
        // The join adds the first row and the message the second.
        assertTrue(waitFor(() -> page.rowItems.size() == 1, 10000));
        viewer.emit("saveChat", new JSONObject(init.toString()).put("message", "hello").put("presenter", "false"));
        assertTrue(waitFor(() -> page.rowItems.size() == 2, 10000));
        viewer.emit("videoLiked", init);
        // The like both records the viewer's profile image and raises likeCount to 1.
        assertTrue(waitFor(() -> page.viewersProfileImages.containsKey("v1") && page.likeCount == 1, 10000));
        assertEquals("hello", page.rowItems.get(1).getMessage());
        assertTrue(waitFor(() -> "1".equals(page.tv_num_watching.getText().toString()), 10000));
        ViewPager emoticons = (ViewPager) page.findViewById(R.id.emoticonViewPager);
        ((ViewGroup) emoticons.getChildAt(0)).getChildAt(0).performClick();
        // Two viewerMessage relays: the viewer's "hello" first, then the emoticon, which carries
        // the broadcaster's user id.
        assertTrue(waitFor(() -> ChatServer.relayed("viewerMessage").size() == 2, 10000));
        assertEquals(me, ((Map<?, ?>) ChatServer.relayed("viewerMessage").get(1).get("data")).get("userId"));
        viewer.disconnect();

        // stop: complete on the server, then the recorded popup with the counters over the dashboard
        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        confirm();
        // The recorded popup sets CreateEventFragment's popup tag to "Visible".
        assertTrue(waitFor(() -> "Visible".equals(CreateEventFragment.getPopupTag()), 10000));
        assertEquals("complete", stream(streamId).getString("mode"));
        // The ingest connection closes after the stop; up to 20 s is allowed.
        assertTrue(waitFor(() -> rtmp.closed, 20000));
        // the two chat lines; the like and the join count elsewhere
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_other_actions_count)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_follower_count)).getText().toString());
        // After saving, the gallery's first video file has the same length as the recording.
        page.findViewById(R.id.ll_save_video).performClick();
        assertEquals("SAVED", ((TextView) page.findViewById(R.id.saveText)).getText().toString());
        Cursor gallery = page.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertTrue(gallery.moveToFirst());
        assertEquals(new File(StreamingActionControllerKitKat.getLastRecordedFilepath()).length(),
                new File(gallery.getString(gallery.getColumnIndex(MediaStore.Video.Media.DATA))).length());
        page.findViewById(R.id.iv_mail_broadcast_share).performClick();
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out Evening walk http://short.example/" + page.selectedSession.getShortURL(), mail.getStringExtra(Intent.EXTRA_TEXT));
        // WATCH NOW appears only once processing is done, so it is polled.
        assertTrue(waitFor(() -> "WATCH NOW".equals(((TextView) page.findViewById(R.id.tv_processing)).getText().toString()), 10000));
        page.findViewById(R.id.ll_watch_now).performClick();
        // Watch now opens the recorded file itself, which must be non-empty.
        Intent watch = StandIn.started(page);
        assertEquals(StreamingActionControllerKitKat.getLastRecordedFilepath(), watch.getStringExtra("videoFileUrl"));
        assertTrue(new File(watch.getStringExtra("videoFileUrl")).length() > 0);
    }

    /** Stopped while YouTube still starts it (3016): the event ends on the server all the same. */
    @Test
    public void stopWhileStarting() throws Exception {
        StandIn.signIn("Me");
        NewBroadCastPage page = goLive("low");
        // With "low" quality, the stop comes while the status is still LIVESTARTING.
        assertTrue(waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_BROADCAST_LIVESTARTING, 10000));
        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        confirm();
        // The event completes on the server and the page is back at STATE_DEFAULT.
        assertTrue(waitFor(() -> "complete".equals(stream(page.getStreamId()).optString("mode")), 10000));
        assertEquals(BroadCastStatus.STATE_DEFAULT, NewBroadCastPage.mStatus);
    }

    /** The ingest drops every reconnect: the page offers to go on recording (3041), and after the stop the editor
     * plays the recording, not another clip, and the recorded popup hands it to UploadService. */
    @Test
    public void continuesRecordingForUploadLaterWhenTheStreamFails() throws Exception {
        StandIn.signIn("Me");
        // A one-byte clip under another name in external storage, so the editor has to pick the
        // recording over it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Other_clip.mp4").toPath(), new byte[]{0});
        NewBroadCastPage page = goLive("medium (recommended)");
        assertTrue(waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_BROADCAST_LIVE, 10000));
        String streamId = page.getStreamId();
        // Each poll drops the connection only while no reconnect thread of this controller runs,
        // and the dialog is checked only after a drop succeeded; up to 60 s.
        StreamingActionControllerKitKat controller = (StreamingActionControllerKitKat) page.mController;
        // drops only between reconnects: an error while one is connecting is not counted
        assertTrue(waitFor(() -> (controller.mRtmpMuxerAsyncStartStopThread == null || !controller.mRtmpMuxerAsyncStartStopThread.mIsRunning)
                && RtmpIngestServer.drop(page.getStreamKey()) && page.mIsContinueWithUploadDialogShowing, 60000));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting keeps recording, marks the event complete and starts the upload on the server.
        assertTrue(waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_RECORD_WITH_UPLOAD_LATER
                && "complete".equals(stream(streamId).optString("mode")), 10000));
        assertEquals("started", stream(streamId).getString("upload"));

        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        confirm();
        assertTrue(waitFor(() -> "Visible".equals(CreateEventFragment.getPopupTag()), 10000));
        // The editor fragment must play the recorded file, checked by the shared editor test
        // helper.
        VideoEditorFragmentTest.playsWithThumbnailAndZoom((VideoEditorFragment) page.getSupportFragmentManager()
                .findFragmentByTag("VideoEditorFragment"), new File(StreamingActionControllerKitKat.getLastRecordedFilepath()));
        // The first started UploadService intent; get() fails the test if none was started.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(UploadService.class.getName())).findFirst().get();
        // Its data path is the recording, and StreamID is the event's stream.
        assertEquals(StreamingActionControllerKitKat.getLastRecordedFilepath(), upload.getData().getPath());
        assertEquals(streamId, upload.getStringExtra("StreamID"));
    }

    /** Before going live: the popup's follow button follows and unfollows, good status replies after polling has
     * stopped change nothing, and a failed quality bind ends the wait for it. */
    @Test
    public void beforeGoingLive() throws Exception {
        String me = StandIn.signIn("Me");
        // A second user whose data feeds initializeViewObjects with isFollowed false, so the first
        // click follows and the second unfollows.
        String other = ApiServer.addUser("Ana");
        // Built directly rather than through StandIn, so it is destroyed at the end here.
        ActivityController<NewBroadCastPage> controller = Robolectric.buildActivity(NewBroadCastPage.class).setup();
        NewBroadCastPage page = controller.get();
        page.initializeViewObjects(new JSONObject().put("user", new JSONObject().put("_id", other)).put("isFollowed", false));
        page.findViewById(R.id.channel_join_relative).performClick();
        assertTrue(waitFor(() -> ApiServer.follows(me, other), 10000));
        page.findViewById(R.id.channel_join_relative).performClick();
        assertTrue(waitFor(() -> !ApiServer.follows(me, other), 10000));

        // With the status at STATE_DEFAULT, positive replies handed straight to both status
        // callbacks must not move it.
        NewBroadCastPage.mStatus = BroadCastStatus.STATE_DEFAULT;
        // The private callback fields are read through ReflectionHelpers and called as
        // RequestManager would call them.
        ReflectionHelpers.<RequestManager.OnRequestFinishCallback>getField(page, "streamStatusCallback").onBindParams(true, new JSONObject().put("active", true));
        assertEquals(BroadCastStatus.STATE_DEFAULT, NewBroadCastPage.mStatus);
        ReflectionHelpers.<RequestManager.OnRequestFinishCallback>getField(page, "broadcastStatusCallback").onBindParams(true, new JSONObject().put("mode", "live"));
        assertEquals(BroadCastStatus.STATE_DEFAULT, NewBroadCastPage.mStatus);

        // With the server down, bindStreamQuality's request fails; waitApiRunning is set first, so
        // its drop to false shows the failure ended the wait.
        ApiServer.stop();
        page.waitApiRunning = true;
        page.bindStreamQuality("s1", "360p");
        assertTrue(waitFor(() -> !page.waitApiRunning, 10000));
        controller.pause().stop().destroy();
    }

    /** Live: a pinch stays within the zoom limits, a connected socket's retry step leaves the camera switch's
     * re-enabling, "Stop Now" on the bad-network dialog lets polling run again, and leaving closes the chat socket. */
    @Test
    public void liveControlsAndLeaving() throws Exception {
        StandIn.signIn("Me");
        NewBroadCastPage page = goLive("low");
        assertTrue(waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_BROADCAST_LIVE, 10000));
        StreamingActionControllerKitKat controller = (StreamingActionControllerKitKat) page.mController;
        // A scale factor of 4 asks past the upper limit; the renderer's zoom field is clamped to
        // 3.
        new PinchZoomListener(controller).onScale(new ScaleGestureDetector(page, null) {
            @Override
            public float getScaleFactor() {
                return 4f;
            }
        });
        assertEquals(3f, ReflectionHelpers.<Float>getField(controller.mRenderer, "zoom"), 0f);

        String streamId = page.getStreamId();
        page.handleOnRtmpErrorDelayed(); // as the controller when its reconnects run out
        // The dialog offering to continue recording must show.
        assertTrue(waitFor(() -> page.mIsContinueWithUploadDialogShowing, 10000));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // "Stop Now", the negative button, completes the event and allows status polling again.
        assertTrue(waitFor(() -> "complete".equals(stream(streamId).optString("mode")), 10000));
        assertTrue(page.isStreamPollingAllowed());

        // The chat socket must be connected and the stream's room hosted before the camera
        // handlers run.
        assertTrue(waitFor(() -> page.isSocketConnected && ChatServer.hosted(streamId), 10000));
        View switchCamera = page.findViewById(R.id.action_switch_camera);
        // Runs the camera switch handler NewBroadCastPage$6, then NewBroadCastPage$81 with true;
        // the switch must still become clickable.
        new NewBroadCastPage$6(page).onClick(switchCamera);
        new NewBroadCastPage$81(page, true).run();
        assertTrue(waitFor(switchCamera::isClickable, 10000));

        // Leaving the page must close its chat socket, seen as the room no longer being hosted.
        StandIn.leave(page);
        assertTrue(waitFor(() -> !ChatServer.hosted(streamId), 10000));
    }

    static JSONObject stream(String id) {
        // JSONException becomes unchecked so waitFor lambdas can call this.
        try {
            return ApiServer.state().getJSONObject("streams").getJSONObject(id);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
