/*
 * Holds the thumbnail ImageView of one row in a VideoThumbnailAdapter list, found once when the
 * holder is made.
 */
package com.privono.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.privono.android.R;

public class VideoThumbnailAdapter$ViewHolder extends RecyclerView.ViewHolder {
	public ImageView image;

	public VideoThumbnailAdapter$ViewHolder(View v) {
		super(v);
		image = (ImageView) v.findViewById(R.id.video_thumbnail);
	}
}
