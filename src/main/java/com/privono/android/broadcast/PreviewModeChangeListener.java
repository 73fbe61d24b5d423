package com.privono.android.broadcast;

/**
 * Implemented by the broadcast page; FiltersFragment drives the GL filters of the preview through it.
 */
public interface PreviewModeChangeListener {

    /** Applies a preview filter (second argument: the renderer's fuzzy flag). */
    void setFilter(int filterType, boolean setDefault);

    /** Starts capturing a thumbnail of each filter, delivered to FiltersFragment.setFilterThumbnail. */
    void triggerFilterThumbnail(int thumbnailWidth, int thumbnailHeight);

    void stopFilterThumbnail();
}
