/*
 * Robolectric tests of the sign-in activity, which shows a WebView inside a dialog. The tests play
 * the web pages' part: they call the WebView client's onPageFinished with chosen URLs and the
 * chrome client's onJsAlert with chosen messages. They then check which panels the activity shows
 * and the users record in ApiServer's state. signInToCodeEntry takes a new user to code
 * confirmation, and two tests then branch on the alert that follows it. tearDown resets the static
 * ApiServer flags that the tests change.
 */
package com.privono.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.privono.android.activities.FollowUserActivity;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import java.time.Duration;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in driven through the WebView's page callbacks, as the Google and YouTube pages would. */
@RunWith(RobolectricTestRunner.class)
public class NewIntroLoginTest {
    static final String VERIFY = "https://www.youtube.com/verify_phone_number";
    NewIntroLogin login;
    WebView web;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        login = Robolectric.buildActivity(NewIntroLogin.class).setup().get();
        // The WebView sits in the dialog the activity opens at setup, so it is found through the
        // latest dialog.
        web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv);
    }

    @After
    public void tearDown() {
        Servers.stop();
        ApiServer.liveStreamEnabledOnLogin = true;
        ApiServer.forceUpdate = 0;
    }

    void page(String url) {
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    void alert(String message) {
        // The JsResult callback does nothing, so the activity's confirm or cancel on it has no
        // effect.
        shadowOf(web).getWebChromeClient().onJsAlert(web, VERIFY, message, new JsResult(result -> { }));
    }

    boolean shown(int id) {
        return login.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The one user on the server. */
    static JSONObject user() {
        try {
            JSONObject users = ApiServer.state().getJSONObject("users");
            // Takes the first key under users, which relies on the server holding exactly one
            // user.
            return users.getJSONObject(users.keys().next());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in as a new user whose channel is not enabled, up to the panel for the code YouTube sent. */
    void signInToCodeEntry() throws Exception {
        // With live streaming reported as disabled at login, the callback leads to the live
        // streaming signup page rather than into the app.
        ApiServer.liveStreamEnabledOnLogin = false;
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://accounts.google.com/o/oauth2/auth"));
        page("https://www.api-host.example/oauth2callback?code=C1");
        assertTrue(Start.waitFor(() -> "http://www.youtube.com/live_streaming_signup".equals(shadowOf(web).getLastLoadedUrl()), 10000));
        page("https://www.youtube.com/live_streaming_signup");
        page(VERIFY);
        // An alert carrying a country code opens the phone panel. The later check shows that "IN"
        // puts +91 in front of the typed number.
        alert("CountryCode-IN");
        assertTrue(shown(R.id.userProfileRelativeLayout));
        ((EditText) login.findViewById(R.id.phoneNumberEditText)).setText("9876543210");
        // The verify button opens a dialog, and its positive button sends the number to the
        // server.
        login.findViewById(R.id.verifyImageView).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Start.waitFor(() -> user().has("expectedPhone"), 10000));
        assertEquals("+919876543210", user().optString("expectedPhone"));
        page(VERIFY + "?action_send_code=1");
        alert("Verify");
        // Advances the main looper 16 seconds so that a delayed step after the Verify alert runs
        // and shows the code panel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(shown(R.id.userConfirmationRelativeLayout));
        ((EditText) login.findViewById(R.id.verifyCodeEditText)).setText("123456");
        login.findViewById(R.id.confirmImageView).performClick();
        // The typed code reaches the page through the loaded URL, wrapped in quotes.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"123456\""));
        page(VERIFY + "?action_match_code=1");
    }

    @Test
    public void newUserVerifiesPhoneEnablesLiveStreamingAndReachesFollowScreen() throws Exception {
        signInToCodeEntry();
        // An alert of "null" after the match-code page marks the user phone verified and live
        // streaming enabled.
        alert("null");
        assertTrue(Start.waitFor(() -> user().optBoolean("phoneVerified") && user().optBoolean("liveStreamEnabled"), 10000));
        page("https://www.youtube.com/live_streaming_signup");
        assertTrue(shown(R.id.userAgreementLayout));
        login.findViewById(R.id.agreeTermsImageView).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        assertTrue(Start.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));
        assertEquals(FollowUserActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(user().optString("_id"), login.prefs.getString("user_login_id", null));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeStaysOnCodeEntry() throws Exception {
        signInToCodeEntry();
        alert("[object HTMLDivElement]");
        // A condition that is never true makes waitFor just let time pass, for background work to
        // settle.
        Start.waitFor(() -> false, 1000);
        assertTrue(shown(R.id.userConfirmationRelativeLayout));
        assertTrue(shown(R.id.confirmErrorTextView));
        assertFalse(shown(R.id.rl_enable_live_stream_progress));
        assertFalse(user().optBoolean("phoneVerified"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateStopsSignIn() throws Exception {
        // With forceUpdate set, the OAuth callback ends in an "Update required" dialog and no
        // activity is started.
        ApiServer.forceUpdate = 2;
        page("https://www.api-host.example/oauth2callback?code=C1");
        assertTrue(Start.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Update required", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        Start.waitFor(() -> false, 2000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Opening the app again leads to sign-in, not into the app.
        Robolectric.buildActivity(Splash.class).setup();
        // Splash must then route to NewIntroLogin, which shows that the blocked sign-in stored no
        // login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(NewIntroLogin.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
