/*
 * Drives the live-stream player screen under Robolectric, with one user streaming and another
 * watching. setUp starts the servers, logs in the streamer and viewer with different codes,
 * creates a 360p quick event as the streamer, moves its stream through the testing and broadcast
 * steps and posts one chat line. Each test calls open(), which stores the user id in shared
 * preferences, builds the activity and polls until the event name and a chat row show. Checks then
 * poll ApiServer.state(), ChatServer.relayed() and VideoActivityFragment's static row list through
 * the helpers at the end. tearDown destroys the last opened activity before stopping the servers.
 */
package com.privono.android.activities;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.github.nkzawa.thread.EventThread;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.privono.android.ExoPlayer.PlayerActivity;
import com.privono.android.NewIntroLogin;
import com.privono.android.R;
import com.privono.android.adapters.YoutubeRowItem;
import com.privono.android.fragments.MapViewFragment;
import com.privono.android.fragments.VideoActivityFragment;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Fixtures;
import com.privono.stubs.ChatServer;
import com.privono.stubs.Servers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The viewer screen against the stand-in API and chat servers: a live stream of "streamer", watched by "viewer". */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerActivityTest {
    /**
     * Filled by setUp for every test: streamer and viewer are the _id values of the two logins,
     * eventId is the created event, and stream and shortId come from that event's first session.
     */
    String streamer, viewer, stream, shortId, eventId;
    /**
     * Replaced by each open() call, so a test that opens twice must destroy the first controller
     * itself; it stays null when a test never calls open(), which tearDown checks.
     */
    ActivityController<YoutubePlayerActivity> controller;
    YoutubePlayerActivity a;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        streamer = ApiServer.call(null, "mobileLogin", "code", "a").getJSONObject("value").getString("_id");
        viewer = ApiServer.call(null, "mobileLogin", "code", "b").getJSONObject("value").getString("_id");
        // The name is sent lowercase; open() waits for the screen to show it as "River Walk".
        JSONObject event = ApiServer.call(streamer, "createQuickEvent", "format", "360p", "name", "river walk").getJSONObject("value");
        eventId = event.getString("_id");
        stream = event.getJSONArray("sessions").getJSONObject(0).getString("stream");
        shortId = event.getJSONArray("sessions").getJSONObject(0).getString("short_id");
        // Passes the stream through startTesting and then startBroadcast; the live badge checked
        // in watchesALiveStreamAndChats depends on this.
        Fixtures.publishing(streamer, stream, "startTesting", "startBroadcast");
        // This streamer line is why open() can wait for at least one chat row in every test, and
        // why row("hello all") finds something.
        ApiServer.call(streamer, "mobileChat", "streamId", stream, "message", "hello all");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only the controller from open() is torn down here;
            // leftBeforeTheChatConnectedItsSocketStaysClosed destroys its own.
            controller.pause().stop().destroy();
        }
        Servers.stop();
    }

    /** Opens the player as a dashboard card does (CreateEventFragment$4) and waits for the details. */
    void open(String user) throws Exception {
        // event_userid carries a JSON object string holding only the streamer's _id, not a bare
        // id.
        open(user, new Intent().putExtra("event_sid", stream).putExtra("event_userid", "{\"_id\":\"" + streamer + "\"}")
                .putExtra("event_thumbnail", "https://images.example/t.jpg"));
    }

    void open(String user, Intent intent) throws Exception {
        // commit() writes the login id synchronously before the activity is built; the guest test
        // passes an empty string here.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("user_login_id", user).commit();
        // Callers pass extras only; the component is set here.
        intent.setClass(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class);
        // setup() runs the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(YoutubePlayerActivity.class, intent).setup();
        a = controller.get();
        // Polls up to 15 s for both the capitalized event name and a non-empty row text; if either
        // never appears, the open fails.
        assertTrue(waitFor(() -> "River Walk".equals(text(R.id.tv_youtube_event_name)) && rows().length() > 0, 15000));
    }

    @Test
    public void watchesALiveStreamAndChats() throws Exception {
        // A history line dated 7200 s back, written as an ISO-8601 instant truncated to whole
        // seconds; 7200 / 3600 gives the "2 hours ago" checked at the end.
        ApiServer.addChat(stream, new JSONObject().put("userId", streamer).put("username", "user 1").put("message", "earlier")
                .put("feedType", "0").put("state", "live").put("created_at", Instant.now().minusSeconds(7200).truncatedTo(ChronoUnit.SECONDS).toString()));
        open(viewer);
        assertEquals("User 1", text(R.id.tv_youtube_username));
        assertEquals(View.VISIBLE, YoutubePlayerActivity.ivYoutubeLive.getVisibility());
        // Only the file name of the player URL is compared, so any host or directory before
        // "<stream>.m3u8" passes.
        assertTrue(waitFor(() -> (stream + ".m3u8").equals(new File(String.valueOf(PlayerActivity.getInstance().getUrl())).getName()), 10000));
        assertTrue(waitFor(() -> rows().contains("hello all") && rows().contains("earlier"), 10000));
        // The viewer's join must have gone through the chat server before a message is sent.
        assertTrue(waitFor(() -> !ChatServer.relayed("joined").isEmpty(), 10000));

        EditText box = a.findViewById(R.id.et_chat);
        box.setText("nice river");
        // The message is sent through the editor's DONE action, not a send button.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Checks the server's stored chats for the stream, not the screen.
        assertTrue(waitFor(() -> chats().contains("nice river"), 10000));
        Map<String, Object> reply = new HashMap<>();
        // The reply is a map of strings dated now, so it should read as recent.
        for (String[] kv : new String[][]{{"userId", streamer}, {"username", "user 1"}, {"message", "thanks"},
                {"feedType", "0"}, {"state", "live"}, {"created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()}}) {
            reply.put(kv[0], kv[1]);
        }
        // Delivered by the chat server as a viewerMessage event for the stream.
        ChatServer.send(stream, "viewerMessage", reply);
        assertTrue(waitFor(() -> rows().contains("thanks"), 10000));
        // By now at least four chat rows exist (the setUp line, the history line, the own line and
        // the reply), yet the counter reads 2.
        assertEquals("2", text(R.id.tv_interactions));

        // Time units: the own line carries epoch seconds, the history ISO dates.
        assertEquals("just now", row("nice river").getTime());
        assertEquals("2 hours ago", row("earlier").getTime());
    }

    @Test
    public void likesFollowsAndShares() throws Exception {
        open(viewer);
        // Waits until the viewer's id is a key in VideoActivityFragment's static profile-image
        // map.
        assertTrue(waitFor(() -> VideoActivityFragment.viewersProfileImages.containsKey(viewer), 10000));
        ViewGroup content = a.findViewById(android.R.id.content);
        int views = content.getChildCount();
        YoutubePlayerActivity.likeButton.performClick();
        // The like click adds exactly one child to the content frame at once, before any server
        // reply.
        assertEquals(views + 1, content.getChildCount());
        // The like must be stored once on the server and the button must be clickable again; both
        // are polled together.
        assertTrue(waitFor(() -> stream().optInt("likes") == 1 && YoutubePlayerActivity.likeButton.isClickable(), 10000));
        assertTrue(waitFor(() -> rows().contains("liked the video"), 10000));

        View follow = a.findViewById(R.id.iv_youtube_follow);
        follow.performClick();
        // The follow and the button's return to clickable are polled together; the follower count
        // then reads 1.
        assertTrue(waitFor(() -> ApiServer.follows(viewer, streamer) && follow.isClickable(), 10000));
        assertEquals("1", text(R.id.tv_youtube_follower_count));
        assertTrue(waitFor(() -> rows().contains("followed User 1"), 10000));
        // A second click on the followed streamer asks first; the dialog's positive button
        // confirms the unfollow, and the count drops back to 0.
        follow.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !ApiServer.follows(viewer, streamer) && follow.isClickable(), 10000));
        assertEquals("0", text(R.id.tv_youtube_follower_count));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registers the package the iv_whatsapp target sends to with the shadow package manager,
        // so its intent can start.
        shadowOf(a.getPackageManager()).installPackage(whatsapp);
        a.findViewById(R.id.iv_share).performClick();
        a.findViewById(R.id.iv_whatsapp).performClick();
        // The started intent is read from the activity's shadow; it must name that package, and
        // its text must end with the session's short link.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://short.example/" + shortId));
        // The share is counted on the server and relayed as "shared" through the chat server.
        assertTrue(waitFor(() -> stream().optInt("shares") == 1 && !ChatServer.relayed("shared").isEmpty(), 10000));
        // The share link's rule: the short link when the session has one, else the view page of the stream.
        a.selectedSession = null;
        assertEquals("http://www.videoapp.example/viewPage?sid=" + stream, a.getVideoShareLink());
    }

    @Test
    public void chattersProfileFollowAndBell() throws Exception {
        open(viewer);
        ListView list = a.findViewById(R.id.lv_chat_conversation);
        assertTrue(waitFor(() -> row("hello all") != null, 10000));
        // The row view is built straight from the adapter at that position with no recycled view,
        // and its content_layout is clicked to open the profile popup.
        int at = VideoActivityFragment.getRowItemsList().indexOf(row("hello all"));
        list.getAdapter().getView(at, null, list).findViewById(R.id.content_layout).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.profile_popup).getVisibility());
        // The popup's stream count loads after it opens; the streamer has the one event from
        // setUp.
        assertTrue(waitFor(() -> "1".equals(text(R.id.tv_popup_streams)), 10000));

        a.findViewById(R.id.rl_popup_follow).performClick();
        // Following from the popup also sets the follow's notification flag to true, read by
        // notify().
        assertTrue(waitFor(() -> ApiServer.follows(viewer, streamer) && notify(viewer, streamer), 10000));
        assertEquals("FOLLOWING", text(R.id.tv_popup_follow));
        // The bell control turns that flag off.
        a.findViewById(R.id.rl_notificaton).performClick();
        assertTrue(waitFor(() -> !notify(viewer, streamer), 10000));
        a.findViewById(R.id.rl_popup_follow).performClick();
        // A second popup follow click unfollows without any dialog, unlike the main follow button.
        assertTrue(waitFor(() -> !ApiServer.follows(viewer, streamer), 10000));
        // Back first closes the popup; the screen is still used afterwards.
        a.onBackPressed();
        assertFalse(a.isProfilePopupVisible);

        // The popup unfollowed the streamer of the screen: the main button follows again without asking.
        a.findViewById(R.id.iv_youtube_follow).performClick();
        assertTrue(waitFor(() -> ApiServer.follows(viewer, streamer), 10000));
    }

    @Test
    public void endedLiveStreamPlaysItsClosedPlaylist() throws Exception {
        open(viewer);
        // the end reaches the viewers in the stream's chat room
        assertTrue(waitFor(() -> !ChatServer.relayed("joined").isEmpty(), 10000));
        // The streamer ends the broadcast through the API while the viewer's screen is open.
        ApiServer.call(streamer, "stopBroadcast", "streamId", stream);
        // playlist() returns text only for a local path, so this also requires the player to have
        // moved to a local playlist file ending in the end-list tag.
        assertTrue(waitFor(() -> PlayerActivity.getInstance().transition_to_complete && playlist().endsWith("#EXT-X-ENDLIST"), 10000));
        // Destroyed here because the next open() replaces controller, and tearDown only tears down
        // the latest one.
        controller.pause().stop().destroy();

        // Opened after the end: the player goes into streaming_layout.
        open(viewer);
        assertTrue(waitFor(() -> playlist().endsWith("#EXT-X-ENDLIST"), 10000));
        assertEquals("Views", text(R.id.tv_watch_text));
        assertTrue(((ViewGroup) a.findViewById(R.id.streaming_layout)).getChildCount() > 1);
    }

    @Test
    public void leftBeforeTheChatConnectedItsSocketStaysClosed() throws Exception {
        // With the chat server down the socket cannot connect, so the activity is left before any
        // connection.
        ChatServer.stop();
        // VideoActivityFragment keeps its socket in a private static field, read through
        // reflection before and after the activity starts.
        Field socketField = VideoActivityFragment.class.getDeclaredField("socket");
        socketField.setAccessible(true);
        Object earlier = socketField.get(null);
        // This controller is local and never stored in controller, its intent carries only
        // event_sid, and this test stores no login id.
        ActivityController<YoutubePlayerActivity> left = Robolectric.buildActivity(YoutubePlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), YoutubePlayerActivity.class).putExtra("event_sid", stream)).setup();
        Socket socket = (Socket) socketField.get(null);
        assertNotSame(earlier, socket);
        left.pause().stop().destroy();
        // past the connection check due 3 s after the chat page opened, and past what it handed the socket's thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // EventThread runs its tasks one at a time in order, so once this queued countDown has
        // run, anything the 3 s check handed that thread has run too.
        CountDownLatch handed = new CountDownLatch(1);
        EventThread.exec(handed::countDown);
        assertTrue(handed.await(10, TimeUnit.SECONDS));
        // Socket.subs is null until the socket opens and again after it is torn down, so null here
        // means it holds no live subscriptions.
        Field subscriptions = Socket.class.getDeclaredField("subs");
        subscriptions.setAccessible(true);
        assertNull(subscriptions.get(socket));
    }

    @Test
    public void guestIsAskedToSignInAndComesBackToTheStream() throws Exception {
        // As the sign-in screen (NewIntroLogin$7) or a push opens the player: the stream id alone.
        open("", new Intent().putExtra("event_sid", stream).putExtra("Notification", true));
        // As a guest, the like click asks for sign-in instead of liking.
        YoutubePlayerActivity.likeButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the dialog click posted runs before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(a).getNextStartedActivity();
        // The sign-in screen gets fromWeb set to true and this stream's id.
        assertEquals(NewIntroLogin.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromWeb", false));
        assertEquals(stream, login.getStringExtra("streamId"));
        // Nothing was stored for the guest's like.
        assertEquals(0, stream().optInt("likes"));
    }

    @Test
    public void mapShowsTheEventLocation() throws Exception {
        // Sets the coordinates 48.85, 2.35 and the location "paris" on the event before the screen
        // opens.
        ApiServer.call(streamer, "updateMobileEventDetails", "eventId", eventId, "name", "river walk", "latitude", "48.85",
                "longitude", "2.35", "location", "paris");
        open(viewer);
        assertEquals("Paris", text(R.id.tv_youtube_event_location));
        // The map is the pager's second page; FragmentPagerAdapter tags its fragments
        // "android:switcher:<pager id>:<position>", here position 1.
        MapViewFragment page = (MapViewFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        SupportMapFragment map = (SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_container);
        // The map object records its markers and camera: exactly one marker, titled like the
        // label, with the camera target at the event's latitude.
        assertEquals(1, map.map.markers.size());
        Marker marker = map.map.markers.get(0);
        assertEquals("Paris", marker.title);
        assertEquals(48.85, map.map.camera.target.latitude, 1e-9);
        assertEquals(2.35, marker.position.longitude, 1e-9);

        // A location ending in a line break shows its first two lines, the second one empty.
        controller.pause().stop().destroy();
        // Only the name and location are sent this time.
        ApiServer.call(streamer, "updateMobileEventDetails", "eventId", eventId, "name", "river walk", "location", "paris\n");
        open(viewer);
        // Worked: "paris\n" splits into "paris" and "", joined by a space into "paris ", and
        // unlike the one-line case it is not capitalized.
        assertEquals("paris ", text(R.id.tv_youtube_event_location));
    }

    String text(int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The chat page's rows as text. */
    static String rows() {
        // One "name: message" line per row; while the fragment's list is still null the result is
        // an empty string, so waitFor conditions stay false instead of throwing.
        StringBuilder all = new StringBuilder();
        if (VideoActivityFragment.getRowItemsList() != null) {
            for (YoutubeRowItem item : VideoActivityFragment.getRowItemsList()) {
                all.append(item.getName()).append(": ").append(item.getMessage()).append('\n');
            }
        }
        return all.toString();
    }

    static YoutubeRowItem row(String message) {
        // Expects the row list to exist; returns the first row whose message matches exactly, or
        // null if none does.
        for (YoutubeRowItem item : VideoActivityFragment.getRowItemsList()) {
            if (message.equals(item.getMessage())) {
                return item;
            }
        }
        return null;
    }

    JSONObject stream() {
        try {
            // JSON errors become unchecked so waitFor lambdas can call this.
            return ApiServer.state().getJSONObject("streams").getJSONObject(stream);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String chats() {
        // Expects a chats array on the stream; it is compared as JSON text.
        return stream().optJSONArray("chats").toString();
    }

    static boolean notify(String follower, String followed) {
        try {
            // Reads follows[follower][followed] as a boolean; a missing user or key throws
            // IllegalStateException.
            return ApiServer.state().getJSONObject("follows").getJSONObject(follower).getBoolean(followed);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The playlist file the player plays, or "". */
    static String playlist() {
        try {
            String url = PlayerActivity.getInstance().getUrl();
            // A null URL or any URL with "://" gives "", as does a read error, so waitFor keeps
            // polling; trim() drops a trailing newline before endsWith checks.
            return url != null && !url.contains("://") ? new String(Files.readAllBytes(new File(url).toPath())).trim() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
