package com.privono.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.privono.android.R;
import com.privono.android.Splash;
import com.privono.android.apihandling.RequestManager;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.android.broadcast.NewBroadCastPage.BroadCastStatus;
import com.privono.android.fragments.CreateEventFragment;
import com.facebook.AccessToken;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the stand-in servers, runs ILiveApp and the launcher activity Splash under
 * Robolectric with privono.local pointing at the servers, lets the app hand on from screen to screen, and writes a
 * PNG of each screen that opens to target/screens/. Run by `mvn test -Dtest=Start`, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Device.Codec.class, Device.Egl.class, Device.Gl.class})
public class Start {
    private static final String TAG = "Start";
    private static final File SCREENS = new File("target/screens");
    private int shots;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Test
    public void start() throws Exception {
        Servers.start();
        try {
            for (String name : new String[]{"Asha Rao", "Ben Okafor", "Chen Wei"}) {
                ApiServer.addUser(name);
            }
            broadcasts();
            Device.install();
            Activity login = next(open(new Intent(RuntimeEnvironment.getApplication(), Splash.class)));
            Activity follow = signIn(login);
            Activity broadcast = firstRunFollow(follow);
            dashboard(broadcast);
            goLive(broadcast);
            back(afterBroadcast(broadcast));
            logOut(broadcast);
        } finally {
            ApiServer.liveStreamEnabledOnLogin = true;
            Device.off();
            Servers.stop();
        }
    }

    /** The other users' broadcasts: recordings (more than a page of them) and three live, two of them far away. */
    static void broadcasts() throws Exception {
        JSONArray users = ApiServer.state().getJSONObject("users").names();
        String[] shows = {"Morning raga", "Street food", "Chess blitz", "Rooftop garden"};
        for (int i = 0; i < 12; i++) {
            Fixtures.broadcast(users.getString(i % 3), shows[i / 3] + " #" + (i % 3 + 1), false, null, null);
        }
        Fixtures.broadcast(users.getString(0), "Live from Mumbai", true, 19.07, 72.88);
        Fixtures.broadcast(users.getString(1), "Thames at night", true, 51.51, -0.13);
        Fixtures.broadcast(users.getString(2), "Chess blitz, live", true, null, null);
    }

    /**
     * The dashboard: both lists from the server, the next page on scrolling, pull to refresh, nearby broadcasts
     * found by widening the radius, then a card (the player), the info icon and the profile.
     */
    void dashboard(Activity page) throws Exception {
        ListView popular = (ListView) page.findViewById(R.id.lv_event_list_popular);
        waitFor(() -> cards(popular) == 10, 20000);
        shot(page, "popular");
        popular.setSelection(9);
        waitFor(() -> cards(popular) == 12, 20000);
        popular.setSelection(0);
        settle(300);
        pull(page.findViewById(R.id.swipeContainerPopular));
        waitFor(() -> !((SwipeRefreshLayout) page.findViewById(R.id.swipeContainerPopular)).isRefreshing(), 20000);
        page.findViewById(R.id.rl_nearby).performClick();
        ListView live = (ListView) page.findViewById(R.id.lv_event_list_live);
        waitFor(() -> cards(live) == 3, 20000);
        shot(page, "live");
        page.findViewById(R.id.iv_nearby_toggle).performClick();
        waitFor(() -> cards(live) == 2, 20000);
        shot(page, "nearby");
        live.performItemClick(null, 0, 0);
        back(next(page));
        page.findViewById(R.id.iv_info).performClick();
        back(next(page));
        ((Spinner) page.findViewById(R.id.my_settings_spinner)).setSelection(0, false);
        back(next(page));
    }

    /**
     * Going live, signed in to Facebook and Twitter on the phone: the event (3011), the pre-live screen, testing
     * and live on the server, the camera and microphone to the RTMP ingest, then a viewer who joins, writes and
     * likes, and an answer from the emoticon strip.
     */
    void goLive(Activity page) throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("start-facebook-token", Long.MAX_VALUE));
        com.twitter.sdk.android.Twitter.getSessionManager().session = "start-twitter-session";
        page.findViewById(R.id.iv_go_live).performClick();
        waitFor(() -> page.findViewById(R.id.iv_fb_share) != null, 20000);
        Device.surfaceReady((GLSurfaceView) page.findViewById(R.id.sv_broadcast_preview_surfaceview));
        // the preview publishes while the speed test measures
        waitFor(() -> publishing(((NewBroadCastPage) page).getStreamKey()), 20000);
        speedTest((FragmentActivity) page, "medium (recommended)");
        ((EditText) page.findViewById(R.id.et_social_title)).setText("sunset from the roof");
        page.findViewById(R.id.iv_fb_share).performClick();
        page.findViewById(R.id.iv_twitter_share).performClick();
        settle(2000);
        shot(page, "prelive");
        page.findViewById(R.id.btn_social_go_live).performClick();
        waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_BROADCAST_TESTING, 30000);
        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> NewBroadCastPage.mStatus == BroadCastStatus.STATE_BROADCAST_LIVE, 30000);
        // the page joins its stream's chat room 3 s after connecting
        settle(3500);
        JSONObject users = ApiServer.state().getJSONObject("users");
        JSONObject chen = users.getJSONObject(users.names().getString(2));
        String streamId = ((NewBroadCastPage) page).getStreamId();
        JSONObject viewer = new JSONObject().put("streamId", streamId).put("userId", chen.getString("_id")).put("username", chen.getString("fullName"))
                .put("profileImage", chen.getString("pictureUrl")).put("state", "live").put("source", "mobile");
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket(RequestManager.hostUrl("http://chat.example/"), options).connect();
        socket.emit("viewerInit", viewer);
        settle(1500);
        socket.emit("saveChat", new JSONObject(viewer.toString()).put("message", "What a view!").put("presenter", "false"));
        socket.emit("videoLiked", viewer);
        waitFor(() -> ((NewBroadCastPage) page).rowItems.size() == 3, 20000);
        ViewGroup emoticons = (ViewGroup) ((ViewGroup) page.findViewById(R.id.emoticonViewPager)).getChildAt(0);
        emoticons.getChildAt(3).performClick();
        waitFor(() -> ChatServer.relayed("viewerMessage").size() == 2, 20000);
        settle(1000);
        shot(page, "live");
        socket.disconnect();
        RtmpIngestServer.Stream stream = RtmpIngestServer.stream(((NewBroadCastPage) page).getStreamKey());
        System.out.println("[start] RTMP ingest: " + stream.videoCount() + " video and " + stream.audioCount() + " audio messages of "
                + ((NewBroadCastPage) page).getStreamKey() + "; on the server: " + ApiServer.state().getJSONObject("streams").getJSONObject(streamId));
    }

    /** Stopping: complete on the server, the recorded popup with its counters; saved to the gallery, then watched. */
    Activity afterBroadcast(Activity page) throws Exception {
        page.findViewById(R.id.actionStartButtonfullscreenmode).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Visible".equals(CreateEventFragment.getPopupTag()), 20000);
        settle(3500);
        page.findViewById(R.id.ll_save_video).performClick();
        shot(page, "recorded");
        page.findViewById(R.id.ll_watch_now).performClick();
        return next(page);
    }

    /** Logging out from the settings menu, back to sign-in. */
    Activity logOut(Activity page) throws Exception {
        ((Spinner) page.findViewById(R.id.my_settings_spinner)).setSelection(1, false);
        return next(page);
    }

    /** The speed test of the pre-live screen: its page reports back through the WebView client, then a quality is picked. */
    public static void speedTest(FragmentActivity page, String quality) throws Exception {
        WebView web = speedTestPage(page);
        View root = web.getRootView();
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "?start=true");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "/success?&upload=3.20&lat=12");
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, quality, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The speed test's web view, once the page's speed-test dialog has loaded its page. */
    public static WebView speedTestPage(FragmentActivity page) throws Exception {
        WebView[] web = new WebView[1];
        waitFor(() -> {
            DialogFragment test = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("speed_test_fragment");
            web[0] = test != null && test.getDialog() != null ? (WebView) test.getDialog().getWindow().getDecorView().findViewWithTag("web_view") : null;
            return web[0] != null && shadowOf(web[0]).getLastLoadedUrl() != null;
        }, 20000);
        return web[0];
    }

    /** Whether the RTMP ingest receives video of the stream key. */
    public static boolean publishing(String key) {
        return RtmpIngestServer.stream(key) != null && RtmpIngestServer.stream(key).videoCount() > 0;
    }

    /** The cards of a dashboard list, without its loading footer. */
    static int cards(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** A finger pulls the view down from its top. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 150, 300, 450, 450};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 100, ys[i], 0));
        }
    }

    /**
     * Sign-in as a new user whose channel is not yet enabled for live streaming. Google's and YouTube's pages
     * load nothing here, so their part is played through the WebView's client callbacks with the URLs and
     * alert() replies the pages give; the native panels are driven by their own controls.
     */
    Activity signIn(Activity login) throws Exception {
        ApiServer.liveStreamEnabledOnLogin = false;
        WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        String verify = "https://www.youtube.com/verify_phone_number";
        JsResult ok = new JsResult(result -> { });
        client.onPageFinished(web, "https://www.api-host.example/oauth2callback?code=start-user");
        waitFor(() -> "http://www.youtube.com/live_streaming_signup".equals(shadowOf(web).getLastLoadedUrl()), 20000);
        client.onPageFinished(web, "https://www.youtube.com/live_streaming_signup");
        client.onPageFinished(web, verify);
        chrome.onJsAlert(web, verify, "CountryCode-IN", ok);
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText("9876543210");
        shot(login, "phone");
        login.findViewById(R.id.verifyImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(500);
        client.onPageFinished(web, verify + "?action_send_code=1");
        chrome.onJsAlert(web, verify, "Verify", ok);
        shot(login, "waiting");
        settle(16000);
        ((EditText) login.findViewById(R.id.verifyCodeEditText)).setText("123456");
        shot(login, "code");
        login.findViewById(R.id.confirmImageView).performClick();
        client.onPageFinished(web, verify + "?action_match_code=1");
        chrome.onJsAlert(web, verify, "null", ok);
        settle(1000);
        client.onPageFinished(web, "https://www.youtube.com/live_streaming_signup");
        shot(login, "agreement");
        login.findViewById(R.id.agreeTermsImageView).performClick();
        return next(login);
    }

    /** The first-run follow screen: the top streamers from the server, one followed, then on (3032). */
    Activity firstRunFollow(Activity follow) throws Exception {
        ViewGroup rows = (ViewGroup) follow.findViewById(R.id.st_streamer_rows);
        waitFor(() -> rows.getChildCount() > 0, 20000);
        rows.getChildAt(0).findViewById(R.id.followStream_layout).performClick();
        shot(follow, "followed");
        follow.findViewById(R.id.proceedLayout).performClick();
        return next(follow);
    }

    /** Creates, starts and resumes the activity of the intent, then writes its picture. */
    Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        controllers.put(activity, controller);
        settle(500);
        shot(activity);
        return activity;
    }

    /** Leaves the activity, as Back does. */
    void back(Activity activity) {
        controllers.remove(activity).pause().stop().destroy();
    }

    /** Waits (running the main looper) until the app starts its next activity, and opens it. */
    Activity next(Activity from) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        if (started[0] == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
        }
        return open(started[0]);
    }

    /** Runs the main looper, letting background work (requests, sockets) finish, until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static void settle(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** Draws the activity's window into target/screens/NN-Name.png. */
    void shot(Activity activity, String... stage) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(), stage.length > 0 ? "-" + stage[0] : ""));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Log.i(TAG, "screen " + shots + ": " + activity.getClass().getName() + " -> " + file);
        System.out.println("[start] screen " + shots + ": " + activity.getClass().getName() + " -> " + file);
    }
}
