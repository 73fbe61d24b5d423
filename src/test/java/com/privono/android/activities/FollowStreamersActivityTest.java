/*
 * Tests the discover screen against the stub API server, with two other users and a signed-in user
 * whose list of rows loads asynchronously. setUp waits until the list holds exactly the two other
 * users before any test touches it. Follow state is checked both in the server's record and on the
 * row badge's background drawable, and rows are found by the name they display.
 */
package com.privono.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.stubs.ApiServer;
import com.privono.stubs.Servers;
import com.privono.stubs.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The discover screen: 3035 list, 3022/3024 from a row's badge or the profile popup, the way to one's own profile. */
@RunWith(RobolectricTestRunner.class)
public class FollowStreamersActivityTest {
    String me, asha, ben;
    FollowStreamersActivity screen;
    ListView list;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        asha = ApiServer.addUser("Asha Rao");
        ben = ApiServer.addUser("Ben Okafor");
        me = StandIn.signIn("Me");
        screen = Robolectric.buildActivity(FollowStreamersActivity.class).setup().get();
        // The list is looked up again inside the wait because the view may not exist yet; two rows
        // means the signed-in user is not listed.
        assertTrue(Start.waitFor(() -> (list = (ListView) screen.findViewById(R.id.followListView)) != null
                && list.getChildCount() == 2, 10000));
    }

    @After
    public void tearDown() {
        Servers.stop();
    }

    /**
     * Scans the visible children by name and fails the test rather than returning null when the
     * name is absent.
     */
    View row(String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * A followed user's badge background is created from the follow drawable; any other background
     * counts as not followed.
     */
    boolean badgeFollowed(String name) {
        return shadowOf(row(name).findViewById(R.id.send_all_btn).getBackground()).getCreatedFromResId() == R.drawable.follow;
    }

    @Test
    public void rowBadgeFollowsAndUnfollowsOnTheServer() throws Exception {
        assertFalse(badgeFollowed("Asha Rao"));
        row("Asha Rao").findViewById(R.id.send_all_btn).performClick();
        // The server records the follow asynchronously, so the test waits for it before checking
        // the badge.
        assertTrue(Start.waitFor(() -> ApiServer.follows(me, asha), 10000));
        assertTrue(badgeFollowed("Asha Rao"));
        row("Asha Rao").findViewById(R.id.send_all_btn).performClick();
        assertTrue(Start.waitFor(() -> !ApiServer.follows(me, asha), 10000));
        assertFalse(badgeFollowed("Asha Rao"));
        // The own-profile entry on the screen starts the user profile activity.
        screen.findViewById(R.id.activity_streamer_single_follow).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilePopupFollowsAndRefreshesTheList() throws Exception {
        row("Ben Okafor").findViewById(R.id.followList_Container).performClick();
        // The popup is a layout inside the activity, not a dialog, so it is found by id on the
        // screen.
        View popup = screen.findViewById(R.id.layout_popup_profile);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Ben Okafor", ((TextView) popup.findViewById(R.id.text_streamerFullName)).getText().toString());
        popup.findViewById(R.id.image_topSteamer_follow).performClick();
        assertTrue(Start.waitFor(() -> ApiServer.follows(me, ben), 10000));
        assertTrue(badgeFollowed("Ben Okafor"));
        popup.findViewById(R.id.btn_closePopup).performClick();
        // Closing hides the whole overlay behind the popup, not just the popup.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_popup_overlay).getVisibility());
    }
}
