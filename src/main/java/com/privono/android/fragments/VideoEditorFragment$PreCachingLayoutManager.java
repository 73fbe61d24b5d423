/*
 * Linear layout manager whose only change is the extra layout space it reports: the value given
 * through a constructor or setExtraLayoutSpace when positive, otherwise the 600 default.
 */
package com.privono.android.fragments;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * PreCachingLayoutManager gives the recycler view extra layout space
 * to preload the data.
 */
public class VideoEditorFragment$PreCachingLayoutManager extends LinearLayoutManager{

    private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 600;
    final VideoEditorFragment fragment;
    private Context context;
    /**
     * -1 marks no value set; the first and third constructors keep it.
     */
    private int extraLayoutSpace = -1;

    public VideoEditorFragment$PreCachingLayoutManager(VideoEditorFragment fragment, Context context){
        super(context);
        this.fragment = fragment;
        this.context = context;
    }


    public VideoEditorFragment$PreCachingLayoutManager(VideoEditorFragment fragment, Context context, int extraLayoutSpace){
        super(context);
        this.fragment = fragment;
        this.context = context;
        this.extraLayoutSpace = extraLayoutSpace;
    }


    public VideoEditorFragment$PreCachingLayoutManager(VideoEditorFragment fragment, Context context, int orientation, boolean reverseLayout){
        super(context, orientation, reverseLayout);
        this.fragment = fragment;
        this.context = context;
    }


    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }


    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // Any value of zero or below falls back: setExtraLayoutSpace(0) yields 600,
        // setExtraLayoutSpace(200) yields 200.
        if (extraLayoutSpace > 0) {
            return extraLayoutSpace;
        } else{
            return DEFAULT_EXTRA_LAYOUT_SPACE;
        }
    }
}
