package com.privono.android;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The three Home tabs. Their pages are empty: the one event list below the tabs shows the
 * selected tab's events.
 */
public class HomeTabsAdapter extends PagerAdapter {

	private static final String[] TITLES = {"Live", "Upcoming", "Past"};

	private final HomeFragment fragment;

	public HomeTabsAdapter(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = new View(fragment.getActivity());
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
