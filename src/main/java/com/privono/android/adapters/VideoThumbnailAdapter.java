/*
 * Shows a list of bitmaps as thumbnail rows in a RecyclerView, inflating each row from a layout
 * chosen by the caller.
 */
package com.privono.android.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter$ViewHolder> {

	/**
	 * Held by reference, not copied; changes made by the caller appear only after the adapter is
	 * notified.
	 */
	private ArrayList<Bitmap> items;
	private int itemLayout;

	public VideoThumbnailAdapter(ArrayList<Bitmap> data, int itemLayout) {
		this.items = data;
		this.itemLayout = itemLayout;

	}

	@Override
	public VideoThumbnailAdapter$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but attachToRoot false applies the parent's layout params and
		// leaves attaching to RecyclerView.
		View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
		VideoThumbnailAdapter$ViewHolder vh = new VideoThumbnailAdapter$ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(VideoThumbnailAdapter$ViewHolder viewHolder, int i) {
		Bitmap item = items.get(i);
		viewHolder.image.setImageBitmap(item);
		// Storing the bound bitmap as the row's tag lets code holding only the view find what it
		// shows.
		viewHolder.itemView.setTag(item);

	}

	@Override
	public int getItemCount() {
		return items.size();
	}

}
