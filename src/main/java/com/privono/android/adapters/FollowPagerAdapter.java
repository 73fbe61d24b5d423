/*
 * Feeds a view pager a single page, a TopStreamerFragment.
 */
package com.privono.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privono.android.fragments.TopStreamerFragment;

public class FollowPagerAdapter extends FragmentPagerAdapter {

    public FollowPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives null, but getCount of 1 means only position 0 is
        // requested.
        Fragment frag = null;
        switch (position) {
            case 0:
                frag = new TopStreamerFragment();
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
