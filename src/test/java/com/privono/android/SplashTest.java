/*
 * Drives the splash activity under Robolectric and checks which activity it starts after its logo
 * delay, based on saved preferences and an optional view link. The route helper builds the splash
 * with an ACTION_VIEW intent, advances the main looper past the delay and reads the next started
 * intent from the application shadow. The first test changes the shared app_settings preferences
 * between calls, so its checks depend on their order. The second test runs the login activity
 * against the stub servers and waits for the intent it starts after network work.
 */
package com.privono.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.privono.android.activities.FollowUserActivity;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.stubs.Servers;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The sid query value in this link is what the player intent is expected to carry as
     * event_sid.
     */
    static final String LINK = "http://www.videoapp.example/viewPage?sid=s7";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the splash reads, so commits here change what later route calls in
     * the same test see.
     */
    final SharedPreferences prefs = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);

    /** The intent Splash hands on with, after its logo time. */
    Intent route(String link) {
        // A null link gives an intent with no data, like a plain launch.
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link), app, Splash.class);
        Robolectric.buildActivity(Splash.class, intent).setup();
        // Two seconds of looper time lets the splash's delayed hand-off run; with less idling no
        // activity would be started yet and the result would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void routesOnTheSavedSignInState() {
        // With no user_login_id saved, the splash goes to the intro login.
        assertEquals(NewIntroLogin.class.getName(), route(null).getComponent().getClassName());
        prefs.edit().putString("user_login_id", "u1").commit();
        // Once a login id is saved and auto_follow is unset, a plain start goes to the follow
        // screen.
        assertEquals(FollowUserActivity.class.getName(), route(null).getComponent().getClassName());
        // A link with a saved login skips the follow screen and opens the player on the link's
        // sid.
        Intent player = route(LINK);
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("s7", player.getStringExtra("event_sid"));
        // Setting auto_follow then moves a plain start on to the broadcast page.
        prefs.edit().putBoolean("auto_follow", true).commit();
        assertEquals(NewBroadCastPage.class.getName(), route(null).getComponent().getClassName());
    }

    @Test
    public void webLinkSignsInThenOpensThatStream() throws Exception {
        // The stub servers must be up before sign-in so the code exchange gets an answer; finally
        // stops them even when an assertion fails.
        Servers.start();
        try {
            // With no saved login the link goes to the intro login, and that same intent builds
            // the login activity, which is how the sid reaches it.
            Intent login = route(LINK);
            Robolectric.buildActivity(NewIntroLogin.class, login).setup();
            // The sign-in page is shown inside a dialog that holds a WebView.
            WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
            // Calling onPageFinished with a callback page that carries a code acts as if the
            // browser sign-in had completed.
            shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.api-host.example/oauth2callback?code=W1");
            // The next start only happens after the token request returns, so it is polled for
            // instead of being read at once.
            Intent next = StandIn.started(app);
            assertEquals(YoutubePlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("s7", next.getStringExtra("event_sid"));
        } finally {
            Servers.stop();
        }
    }
}
