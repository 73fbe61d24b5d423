/*
 * Holds the GLTextureView of the single VideoThumbnailGLTVAdapter row, found once by id when the
 * holder is made.
 */
package com.privono.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privono.android.R;
import com.privono.android.ui.GLTextureView;

public class VideoThumbnailGLTVAdapter$ViewHolder extends RecyclerView.ViewHolder {
	public GLTextureView image;

	public VideoThumbnailGLTVAdapter$ViewHolder(View v) {
		super(v);
		image = (GLTextureView) v.findViewById(R.id.video_gltv_thumbnail);
	}
}
