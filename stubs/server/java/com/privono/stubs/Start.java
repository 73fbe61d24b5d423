package com.privono.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.privono.android.R;
import com.privono.android.Splash;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final String TAG = "Start";
    private static final File SCREENS = new File("target/screens");
    private int shots;

    @Test
    public void start() throws Exception {
        Servers.start();
        try {
            for (String name : new String[]{"Asha Rao", "Ben Okafor", "Chen Wei"}) {
                ApiServer.addUser(name);
            }
            Activity login = next(open(new Intent(RuntimeEnvironment.getApplication(), Splash.class)));
            Activity follow = signIn(login);
            Activity broadcast = firstRunFollow(follow);
        } finally {
            ApiServer.liveStreamEnabledOnLogin = true;
            Servers.stop();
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
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(500);
        shot(activity);
        return activity;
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
