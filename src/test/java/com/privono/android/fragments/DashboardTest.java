/*
 * Drives the CreateEventFragment dashboard hosted in NewBroadCastPage against the servers. The
 * tests cover paging and pull-to-refresh of the popular list, widening of the nearby radius, the
 * popup for enabling live streaming, retries of a failed status request, and the settings
 * spinner's profile and logout entries. Setup starts the servers, installs Device and adds one
 * other user, who owns every broadcast the tests create. Teardown closes the screens StandIn
 * opened, restores the static liveStreamEnabledOnLogin, and stops Device and the servers. Most
 * tests sign in as "Me", get the fragment through open(), and poll its fields with waitFor.
 */
package com.privono.android.fragments;

import static com.privono.stubs.Start.pull;
import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Spinner;

import com.facebook.AccessToken;
import com.google.android.gms.plus.Plus;
import com.privono.android.NewIntroLogin;
import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.android.activities.FollowStreamersActivity;
import com.privono.android.activities.UserProfileActivity;
import com.privono.android.activities.YoutubePlayerActivity;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Device;
import com.privono.stubs.Fixtures;
import com.privono.stubs.Servers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {
    /**
     * Id returned by ApiServer.addUser; every Fixtures.broadcast call uses it as the owner.
     */
    String other;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        Device.install();
        other = ApiServer.addUser("Asha Rao");
    }

    @After
    public void tearDown() {
        StandIn.closeAll();
        // The field is static and enableLiveStreamingPopup sets it to false, so it must be
        // restored or later tests would start with live streaming disabled.
        ApiServer.liveStreamEnabledOnLogin = true;
        Device.off();
        Servers.stop();
    }

    /**
     * Signs in, opens the page and finds the dashboard by its fragment tag; the result is null if
     * no fragment has that tag.
     */
    CreateEventFragment open() throws Exception {
        StandIn.signIn("Me");
        NewBroadCastPage page = StandIn.open(NewBroadCastPage.class, null);
        return (CreateEventFragment) page.getSupportFragmentManager().findFragmentByTag("CreateEventFragment");
    }

    @Test
    public void listsPageRefreshAndOpenACard() throws Exception {
        // Twelve recordings plus one live broadcast are created, so the popular list has more than
        // one page.
        for (int i = 1; i <= 12; i++) {
            Fixtures.broadcast(other, "recording " + i, false, null, null);
        }
        String live = Fixtures.broadcast(other, "live now", true, null, null);
        CreateEventFragment dash = open();
        // The first page holds 10 items, newest first, with titles capitalised: "recording 12" is
        // shown as "Recording 12".
        assertTrue(waitFor(() -> dash.cardItemsPopular.size() == 10, 10000));
        assertEquals("Recording 12", dash.cardItemsPopular.get(0).getName());
        // Scrolling to row index 9, the last one loaded, fetches the next page. The list reaches
        // 12 rather than 13, so the live broadcast is not among the popular items.
        dash.lvEventListPopular.setSelection(9);
        assertTrue(waitFor(() -> dash.cardItemsPopular.size() == 12, 10000));

        // A newer broadcast is added after the first load, so it can only appear through a
        // refresh.
        Fixtures.broadcast(other, "just ended", false, null, null);
        dash.lvEventListPopular.setSelection(0);
        // The test waits until the list actually shows row 0 before it pulls to refresh from the
        // top.
        assertTrue(waitFor(() -> dash.lvEventListPopular.getFirstVisiblePosition() == 0, 10000));
        pull(dash.swipeContainerPopular);
        // The refresh replaces the list with a first page of 10 again, and it must have stopped
        // refreshing.
        assertTrue(waitFor(() -> dash.cardItemsPopular.size() == 10 && !dash.swipeContainerPopular.isRefreshing(), 10000));
        assertEquals("Just Ended", dash.cardItemsPopular.get(0).getName());

        dash.getView().findViewById(R.id.rl_nearby).performClick();
        // The nearby list shows only the one live broadcast.
        assertTrue(waitFor(() -> dash.cardItems.size() == 1, 10000));
        // Clicking the first live card must open the player with that broadcast's id as event_sid.
        dash.lvEventListLive.performItemClick(null, 0, 0);
        Intent intent = shadowOf(dash.getActivity()).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(live, intent.getStringExtra("event_sid"));
    }

    @Test
    public void nearbyWidensTheRadiusUntilItFindsBroadcasts() throws Exception {
        // the device stands in New Delhi; Mumbai is about 1150 km away
        Fixtures.broadcast(other, "in mumbai", true, 19.07, 72.88);
        // This broadcast has no coordinates, so the first nearby list holds both broadcasts.
        Fixtures.broadcast(other, "anywhere", true, null, null);
        CreateEventFragment dash = open();
        dash.getView().findViewById(R.id.rl_nearby).performClick();
        assertTrue(waitFor(() -> dash.cardItems.size() == 2, 10000));
        dash.ivNearbyToggle.performClick();
        // With the toggle on, the list keeps only the located broadcast, about 1150 km away, and
        // the radius string ends at "10000".
        assertTrue(waitFor(() -> "10000".equals(dash.nearbyDistance) && dash.cardItems.size() == 1, 10000));
        assertEquals("In Mumbai", dash.cardItems.get(0).getName());
    }

    @Test
    public void nearbyAtTheWidestRadiusEndsItsListOnAnEmptyPage() throws Exception {
        // Santiago is about 16,000 km away: only the widest radius finds it
        Fixtures.broadcast(other, "in santiago", true, -33.45, -70.66);
        // Before the toggle, the nearby list holds this one broadcast.
        CreateEventFragment dash = open();
        dash.getView().findViewById(R.id.rl_nearby).performClick();
        assertTrue(waitFor(() -> dash.cardItems.size() == 1, 10000));
        dash.ivNearbyToggle.performClick();
        // the next page is asked for (loading) and comes back empty: the footer goes
        assertTrue(waitFor(() -> "100000".equals(dash.nearbyDistance) && dash.cardItems.size() == 1
                && dash.mliveListener.loading && dash.lvEventListLive.getFooterViewsCount() == 0, 20000));
    }

    @Test
    public void enableLiveStreamingPopup() throws Exception {
        // Login leaves live streaming disabled, so a tap on pre-live brings up the enable dialog;
        // its cancel button becoming clickable shows that the dialog is up.
        ApiServer.liveStreamEnabledOnLogin = false;
        String me = StandIn.signIn("Me");
        NewBroadCastPage page = StandIn.open(NewBroadCastPage.class, null);
        View cancel = page.findViewById(R.id.iv_cancel_live_streaming_dialogue);
        page.findViewById(R.id.iv_pre_live).performClick();
        assertTrue(waitFor(cancel::isClickable, 10000));
        // Cancelling is expected to open NewIntroLogin with startEnableLiveStream set.
        cancel.performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(NewIntroLogin.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("startEnableLiveStream", false));

        // enabled meanwhile (NewIntroLogin's phone verification): the next tap finds it so, and the pre-event poll
        // (3044) brings the go-live button
        ApiServer.call(me, "validateAndUpdateVerifiedPhone", "number", "+919876543210");
        // A second tap on pre-live asks for the status again and now finds live streaming enabled.
        page.findViewById(R.id.iv_pre_live).performClick();
        assertTrue(waitFor(() -> page.findViewById(R.id.iv_go_live).getVisibility() == View.VISIBLE, 10000));
        // The enabled state must be saved in the "app_settings" preferences.
        assertTrue(page.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("enabled_live_stream", false));
    }

    @Test
    public void aFailedStatusRequestIsAskedAgainLaterAndNotOnceTheScreenIsGone() throws Exception {
        StandIn.signIn("Me");
        ActivityController<NewBroadCastPage> page = Robolectric.buildActivity(NewBroadCastPage.class).setup();
        CreateEventFragment dash = (CreateEventFragment) page.get().getSupportFragmentManager().findFragmentByTag("CreateEventFragment");
        // With the API server down, every status request fails and logs the line that failures()
        // counts.
        ApiServer.stop();
        // The start time is taken before the first request, so the elapsed time covers all three
        // attempts.
        long start = SystemClock.uptimeMillis();
        dash.getEnableLiveStreamingStatus();
        assertTrue(waitFor(() -> failures() == 3, 20000));
        // At least 1000 ms between the first request and the third failure shows that each retry
        // waits before it asks again.
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
        // the screen is left with the next ask pending
        page.pause().stop().destroy();
        // Advancing the main looper by two seconds would run any retry still pending; the count
        // staying at 3 shows that none ran after the screen was destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, failures());
    }

    /**
     * Counts the fragment's log lines for a failed status response; each failed request is
     * recognised by this exact message.
     */
    static long failures() {
        return ShadowLog.getLogsForTag("CreateEventFragment").stream()
                .filter(log -> log.msg.equals("enable live streaming status response: false : null")).count();
    }

    @Test
    public void infoProfileAndLogout() throws Exception {
        CreateEventFragment dash = open();
        NewBroadCastPage page = dash.newBroadCastPage;
        // the spinner's setup selection comes first, and is not the user's
        assertTrue(waitFor(() -> dash.firstClick, 10000));
        dash.getView().findViewById(R.id.iv_info).performClick();
        // The info button must open FollowStreamersActivity.
        assertEquals(FollowStreamersActivity.class.getName(), StandIn.started(page).getComponent().getClassName());
        ((Spinner) page.findViewById(R.id.my_settings_spinner)).setSelection(0, false);
        // Spinner position 0 must open UserProfileActivity.
        assertEquals(UserProfileActivity.class.getName(), StandIn.started(page).getComponent().getClassName());

        // A Facebook token, a Twitter session and a Google cookie are stored first, and the Plus
        // clear count is recorded, so the logout has something to clear in each.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", Long.MAX_VALUE));
        com.twitter.sdk.android.Twitter.getSessionManager().session = "tw-session";
        CookieManager.getInstance().setCookie("https://accounts.google.com", "SID=abc");
        int signedOut = Plus.AccountApi.cleared;
        ((Spinner) page.findViewById(R.id.my_settings_spinner)).setSelection(1, false);
        // Spinner position 1 logs out: it opens NewIntroLogin, clears the Plus account once and
        // finishes the page.
        assertEquals(NewIntroLogin.class.getName(), StandIn.started(page).getComponent().getClassName());
        assertEquals(signedOut + 1, Plus.AccountApi.cleared);
        assertTrue(page.isFinishing());
        // Logout must empty the "app_settings" preferences and remove the cookie, the access token
        // and the Twitter session.
        assertTrue(page.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(CookieManager.getInstance().getCookie("https://accounts.google.com"));
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(com.twitter.sdk.android.Twitter.getSessionManager().getActiveSession());
    }
}
