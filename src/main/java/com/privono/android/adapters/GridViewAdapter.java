/*
 * Shows the drawables of any resource array, chosen by id, as square grid cells. Cell size and
 * padding are set from screen density in the constructor.
 */
package com.privono.android.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class GridViewAdapter extends BaseAdapter {

	/**
	 * Static, so each new adapter recomputes them for all instances; the last constructor run sets
	 * the size every instance uses.
	 */
	private static int PADDING = 0;
	private static int WIDTH = 0;
	private static int HEIGHT = 0;

	private Context mContext;
	private TypedArray mIcons;

	public GridViewAdapter(Context c, int iconsResId) {
		this.mContext = c;

		mIcons = mContext.getResources().obtainTypedArray(iconsResId);
		final float scale = mContext.getResources().getDisplayMetrics().density;

		// On large screens, make cells bigger
		final boolean isTablet = (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 2.0 a phone cell is
		// 150 × 2 + 0.5 = 300.5, so 300 px, and padding is 20 × 2 + 0.5 = 40.5, so 40 px.
		WIDTH = (int) ((isTablet ? 200 : 150) * scale + 0.5f);
		HEIGHT = (int) ((isTablet ? 200 : 150) * scale + 0.5f);
		PADDING = (int) (20 * scale + 0.5f);
	}

	public int getCount() {
		return mIcons.length();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// The drawable is loaded on every call, even for a recycled view, since the position may
		// differ from the one it last showed.
		Drawable icon = mIcons.getDrawable(position);

		if (imageView == null) { // if it's not recycled, initialize some
									// attributes

			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(WIDTH, HEIGHT));
			imageView.setPadding(PADDING, PADDING, PADDING, PADDING);
		}
		imageView.setImageDrawable(icon);

		return imageView;
	}

}
