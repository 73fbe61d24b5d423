package com.privono.android;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeOpensWithItsToolbarTitled() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.home_toolbar);
        assertEquals("PrivoNo", toolbar.getTitle().toString());
    }
}
