/*
 * Shows the icons of the page_share_top_icons resource array as fixed-size square cells in a grid.
 * Each cell is an ImageView, reused when the grid recycles it.
 */
package com.privono.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privono.android.R;

@SuppressWarnings("deprecation")
public class GridImageAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Obtained once in the constructor and read on every getView; getCount depends on it being
	 * set.
	 */
	TypedArray imgs = null;

	public GridImageAdapter(Context c) {
		mContext = c;
		Resources res = mContext.getResources();
		imgs = res.obtainTypedArray(R.array.page_share_top_icons);
	}

	public int getCount() {
		return imgs.length();
	}

	public Object getItem(int position) {
		// Items carry no data and ids are all 0; cells are identified only by position.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			imageView = new ImageView(mContext);
			// 85 by 85 raw pixels with 8 pixels of padding, not scaled by screen density.
			imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 8, 8, 8);
		} else {
			imageView = (ImageView) convertView;
		}
		// getResourceId returns -1 when the array entry is not a resource reference.
		imageView.setImageResource(imgs.getResourceId(position, -1));

		return imageView;
	}

}
