/*
 * Builds the two tabbed pages, Public and Private, of a social pager from layouts looked up by
 * name. Each inflated page is handed to the SocialFragment, which owns its contents, and then
 * added to the pager. The page view itself serves as the pager's key object.
 */
package com.privono.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privono.android.fragments.SocialFragment;
import com.privono.android.updateComponent;

public class SocialPagerAdapter extends PagerAdapter {

	/**
	 * Indexed by page position; positions outside 0 and 1 throw ArrayIndexOutOfBoundsException in
	 * getPageTitle and getTitle.
	 */
	private static final String[] CONTENT = new String[] { "Public", "Private" };
	private Context mContext;
	public updateComponent component;
	private LayoutInflater inflater;

	public SocialPagerAdapter(Context context, SocialFragment fragment) {
		mContext = context;
		component = fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;

		switch (position) {
		case 0:
			// getIdentifier resolves the layout by name at run time; it returns 0 when no such
			// layout exists.
			v = inflater.inflate(mContext.getResources().getIdentifier("social_icon_content", "layout", mContext.getPackageName()), null);
			// The fragment is given the views before they are attached to the pager.
			component.setPublicViews(v);
			break;

		case 1:
			v = inflater.inflate(mContext.getResources().getIdentifier("social_icon_content_private", "layout", mContext.getPackageName()), null);
			component.setPrivateViews(v);
			break;

		default:
			// Reached only for positions other than 0 and 1, which a count of 2 never produces.
			v = inflater.inflate(mContext.getResources().getIdentifier("social_icon_content", "layout", mContext.getPackageName()), null);
			component.setPublicViews(v);
			break;
		}
		((ViewPager) container).addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}

	public String getTitle(int position) {
		return CONTENT[position];
	}
}
