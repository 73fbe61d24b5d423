/*
 * Tests the first-run follow screen against the stub server with two streamers and a newly
 * signed-in user. Follows chosen in the UI stay local until proceed or follow-all sends them. The
 * server's follows are therefore only checked after handedOn confirms the start of the broadcast
 * page and the auto_follow preference. The last test stops the API server to check that a failed
 * request gives the screen back to the user.
 */
package com.privono.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.android.broadcast.NewBroadCastPage;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run screen: top streamers (3031), follows chosen per row or all, sent with 3032, then NewBroadCastPage. */
@RunWith(RobolectricTestRunner.class)
public class FollowUserActivityTest {
    String me, asha, ben;
    FollowUserActivity screen;
    ViewGroup rows;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        asha = ApiServer.addUser("Asha Rao");
        ben = ApiServer.addUser("Ben Okafor");
        me = StandIn.signIn("New User");
        screen = Robolectric.buildActivity(FollowUserActivity.class).setup().get();
        rows = (ViewGroup) screen.findViewById(R.id.st_streamer_rows);
        // Three children means two streamer rows with one divider between them, as the row
        // helper's stride expects.
        assertTrue(Start.waitFor(() -> rows.getChildCount() == 3, 10000));
    }

    @After
    public void tearDown() {
        Servers.stop();
    }

    /** The row of the streamer named name (rows alternate with dividers). */
    View row(String name) {
        // Stepping by two skips the dividers between rows.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.streamerNameText)).getText().toString().equals(name)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    boolean followed(View row) {
        // A chosen row shows the unfollow drawable, so that resource marks a followed row.
        return shadowOf(row.findViewById(R.id.followImageView).getBackground()).getCreatedFromResId() == R.drawable.unfollow_button;
    }

    JSONObject following() throws Exception {
        JSONObject follows = ApiServer.state().getJSONObject("follows");
        // A user with no follows has no entry in the server's follows map, so an empty object is
        // returned instead.
        return follows.has(me) ? follows.getJSONObject(me) : new JSONObject();
    }

    Intent handedOn() throws Exception {
        Intent next = StandIn.started(screen);
        assertEquals(NewBroadCastPage.class.getName(), next.getComponent().getClassName());
        // auto_follow is the preference that makes the splash send later starts to the broadcast
        // page.
        assertTrue(screen.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("auto_follow", false));
        return next;
    }

    @Test
    public void followsChosenRowsOnTheServerAndHandsOnToBroadcastPage() throws Exception {
        row("Asha Rao").findViewById(R.id.followStream_layout).performClick();
        row("Ben Okafor").findViewById(R.id.followStream_layout).performClick();
        assertTrue(followed(row("Ben Okafor")));
        // A second tap on a chosen row clears it, so only the first streamer is left chosen.
        row("Ben Okafor").findViewById(R.id.followStream_layout).performClick();
        assertTrue(followed(row("Asha Rao")));
        assertFalse(followed(row("Ben Okafor")));
        // Proceed sends the chosen follows, and afterwards the server must hold only the first
        // streamer.
        screen.findViewById(R.id.proceedLayout).performClick();
        handedOn();
        assertTrue(following().has(asha));
        assertFalse(following().has(ben));
    }

    @Test
    public void profilePopupFollowsTheRowAndFollowAllFollowsEveryone() throws Exception {
        row("Ben Okafor").findViewById(R.id.popUpWindow).performClick();
        View popup = screen.findViewById(R.id.popup_root);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Ben Okafor", ((TextView) popup.findViewById(R.id.profileNameTextView)).getText().toString());
        // The popup's follow button marks the row it was opened from.
        popup.findViewById(R.id.followButton).performClick();
        assertTrue(followed(row("Ben Okafor")));
        popup.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.overlay_layout).getVisibility());
        // This followButton, looked up on the whole screen, is expected to follow every listed
        // streamer, as the check below shows.
        screen.findViewById(R.id.followButton).performClick();
        handedOn();
        assertTrue(following().has(asha) && following().has(ben));
    }

    /** A follow that fails (the server is gone) takes the overlay down and lets the button be pressed again. */
    @Test
    public void failedFollowFreesTheScreen() throws Exception {
        // With the API server stopped, the follow request fails.
        ApiServer.stop();
        screen.findViewById(R.id.followButton).performClick();
        // The progress overlay must go away and the button must become clickable again, rather
        // than staying locked.
        assertTrue(Start.waitFor(() -> screen.findViewById(R.id.progress_layout).getVisibility() == View.GONE
                && screen.findViewById(R.id.followButton).isClickable(), 10000));
    }
}
