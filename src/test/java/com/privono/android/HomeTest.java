/*
 * Robolectric test of the home screen's event tabs. It signs a user in, creates three events,
 * moves two of them into live and finished states, and checks that each tab lists only the
 * matching event. It then detaches and reattaches a HomeFragment in a bare FragmentActivity to
 * check that the list loads again. StandIn.closeAll and Servers.stop run after each test.
 */
package com.privono.android;

import static com.privono.stubs.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.privono.stubs.ApiServer;
import com.privono.stubs.Fixtures;
import com.privono.stubs.Servers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @After
    public void tearDown() {
        StandIn.closeAll();
        Servers.stop();
    }

    /** The events of 3009 under the Live, Upcoming and Past tabs. */
    @Test
    public void tabsListTheServersEventsByStatus() throws Exception {
        Servers.start();
        String user = StandIn.signIn("Mira");
        StandIn.createEvent(user, "planned talk");
        String live = StandIn.createEvent(user, "market live");
        String past = StandIn.createEvent(user, "finished match");
        // Both events are broadcast and only the second is stopped, so one ends live, one past,
        // and the first is never broadcast.
        Fixtures.publishing(user, live, "startBroadcast");
        Fixtures.publishing(user, past, "startBroadcast");
        ApiServer.call(user, "stopBroadcast", "streamId", past);

        Home home = StandIn.open(Home.class, null);
        ListView list = (ListView) home.findViewById(R.id.eventListView);
        assertTrue(waitFor(() -> list.getAdapter() != null, 60000));
        // Each expected name is the name given to createEvent with each word capitalised.
        assertEquals(List.of("Market Live"), names(list));
        // Child 0 of the tabs view holds the tab views, so indexes 1 and 2 are the second and
        // third tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs1)).getChildAt(0);
        assertEquals("Upcoming", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(List.of("Planned Talk"), names(list));
        tabs.getChildAt(2).performClick();
        assertEquals(List.of("Finished Match"), names(list));

        // The fragment's view made again (as back from the back stack) loads the events again.
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        HomeFragment fragment = new HomeFragment();
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Detaching and then attaching destroys and recreates the fragment's view but keeps the
        // fragment; each commitNow runs at once.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        ListView again = (ListView) fragment.getView().findViewById(R.id.eventListView);
        assertTrue(waitFor(() -> again.getAdapter() != null, 60000));
        assertEquals(List.of("Market Live"), names(again));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.channel_event_name);
            names.add(name.getText().toString());
        }
        return names;
    }
}
