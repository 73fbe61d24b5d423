/*
 * Supplies two pager pages, a VideoActivityFragment and a MapViewFragment. Both fragments are
 * created in the constructor and kept in static fields, so other code can reach them directly.
 */
package com.privono.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privono.android.fragments.MapViewFragment;
import com.privono.android.fragments.VideoActivityFragment;

public class SecondPagerAdapter extends FragmentPagerAdapter  {
    /**
     * Each new adapter overwrites these, so they always point at the fragments of the most
     * recently built adapter.
     */
    public static VideoActivityFragment videoActivityFragment;
    public static MapViewFragment mapViewFragment;

    public SecondPagerAdapter(FragmentManager fm) {
	       super(fm);
	       videoActivityFragment = new VideoActivityFragment();
        mapViewFragment = new MapViewFragment();
	    }

    @Override
    public Fragment getItem(int position) {
	        // Position 0 is the video page; every other position, in practice 1, is the map.
	        switch (position) {
	            case 0:
	                return videoActivityFragment;

	            default:
	                return mapViewFragment;
	        }
	    }

    @Override
    public int getCount() {
	        return 2;
	    }
    
  
}
