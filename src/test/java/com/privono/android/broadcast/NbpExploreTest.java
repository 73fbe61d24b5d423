package com.privono.android.broadcast;

import static com.privono.android.StandIn.waitFor;

import com.privono.android.R;
import com.privono.android.StandIn;
import com.privono.stubs.Servers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NbpExploreTest {
    @After
    public void tearDown() {
        Servers.stop();
    }

    @Test
    public void open() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Servers.start();
        StandIn.signIn("nbp-code");
        NewBroadCastPage page = Robolectric.buildActivity(NewBroadCastPage.class).setup().get();
        waitFor(() -> false, 3000);
        page.findViewById(R.id.iv_go_live).performClick();
        boolean ok = waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("speed_test_fragment") != null, 60000);
        System.out.println("SPEED " + ok + " " + page.getSupportFragmentManager().getFragments());
    }
}
