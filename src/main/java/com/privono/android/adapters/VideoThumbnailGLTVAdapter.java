/*
 * Hosts one GLTextureView row in a RecyclerView, inflated from a caller-chosen layout. Each bind
 * asks that view to draw a new frame.
 */
package com.privono.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a single GLTextureView item in a RecyclerView.
 */
public class VideoThumbnailGLTVAdapter extends RecyclerView.Adapter<VideoThumbnailGLTVAdapter$ViewHolder> {

    private int itemLayout;

    public VideoThumbnailGLTVAdapter(int itemLayout) {
        this.itemLayout = itemLayout;

    }

    @Override
    public VideoThumbnailGLTVAdapter$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        VideoThumbnailGLTVAdapter$ViewHolder vh = new VideoThumbnailGLTVAdapter$ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(VideoThumbnailGLTVAdapter$ViewHolder viewHolder, int i) {
        // With a count of 1 the tag is always 0.
        viewHolder.itemView.setTag(i);
        // A bind happens when the row is first shown or is refreshed, so each one redraws the
        // surface's frame.
        viewHolder.image.requestRender();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

}
