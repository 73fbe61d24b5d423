/*
 * Backs a ViewPager with a caller-supplied fragment list, returning the fragment at a position and
 * the list's size. setFragmentList must run before the pager asks for a count or an item, because
 * fragmentList starts null.
 */
package com.privono.android.stickers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CustomStickerPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentList;
	private Context context;

	@Override
	public Fragment getItem(int i) {
		return this.fragmentList.get(i);
	}

	public CustomStickerPagerAdapter(FragmentManager manager, Context context) {
		super(manager);
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.fragmentList.size();
	}

	public void setFragmentList(ArrayList<Fragment> fragmentList) {
		this.fragmentList = fragmentList;
	}

}
