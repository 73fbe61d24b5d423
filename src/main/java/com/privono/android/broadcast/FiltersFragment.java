/*
 * Builds one square, clickable TextView per entry in filters_list, with its content chosen by the
 * hosting activity. Under a PreviewModeChangeListener it makes GL filter items whose clicks call
 * setFilter on the page and whose thumbnails arrive by index through setFilterThumbnail. Otherwise
 * each click changes the shared FilterManager and posts it. Only one item is highlighted at a
 * time, tracked by mSelected.
 */
package com.privono.android.broadcast;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privono.android.ILiveApp;
import com.privono.android.R;
import com.privono.android.signals.BroadCastSignals;

/**
 * Filter strip of the broadcast pages. Under a PreviewModeChangeListener (NewBroadCastPage) it lists the preview's GL
 * filters with live thumbnails; otherwise (BroadCastPage) the camera's colour effects from the FilterManager in the
 * "filter_instance" argument, a choice being posted as a FilterChangeSignal.
 */
public class FiltersFragment extends Fragment {

    /** GL filter indices 0..8, as the thumbnails arrive for them. */
    private static final int FILTER_COUNT = 9;

    /**
     * Indexed by GL filter index; it stays all null in colour-effect mode, so thumbnails are
     * ignored there.
     */
    private final TextView[] mItems = new TextView[FILTER_COUNT];
    private LinearLayout mList;
    private FilterManager mFilter;
    private int mItemSize;
    private TextView mSelected;

    public FiltersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_filters, container, false);
        mList = (LinearLayout) root.findViewById(R.id.filters_list);
        mItemSize = getResources().getDimensionPixelSize(R.dimen.filter_item_size);
        // The argument is read in both modes but used only for colour effects.
        if (getArguments() != null)
            mFilter = (FilterManager) getArguments().getSerializable("filter_instance");
        if (getActivity() instanceof PreviewModeChangeListener) {
            // Item 0 is labelled "None" and the rest "Filter 1" to "Filter 8"; none is highlighted
            // at first.
            for (int i = 0; i < FILTER_COUNT; i++)
                mItems[i] = addItem(i == 0 ? "None" : "Filter " + i, i, null);
        } else if (mFilter != null) {
            for (String effect : mFilter.getColorEffects()) {
                TextView item = addItem(effect, 0, effect);
                // The effect the camera currently has is highlighted when the strip is built.
                if (effect.equals(mFilter.getColorEffect()))
                    select(item);
            }
        }
        return root;
    }

    /**
     * A null effect marks a GL filter item that reports index; a non-null effect marks a
     * colour-effect item, where index is unused.
     */
    private TextView addItem(String label, final int index, final String effect) {
        TextView item = new TextView(getActivity());
        item.setText(label);
        item.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        item.setTextColor(getResources().getColor(R.color.filter_text));
        item.setShadowLayer(3, 0, 0, Color.BLACK);
        item.setBackgroundColor(getResources().getColor(R.color.filter_item));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(v);
                // GL items go straight to the page; colour effects are written into the shared
                // FilterManager, which is then posted so a controller can apply it.
                if (effect == null) {
                    ((PreviewModeChangeListener) getActivity()).setFilter(index, false);
                } else {
                    mFilter.setColorEffect(effect);
                    ILiveApp.getEventBus().post(new BroadCastSignals.FilterChangeSignal(mFilter));
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemSize, mItemSize);
        // Leaves a sixteenth of the item size on each side, so a 160 px item gets 10 px margins.
        params.setMargins(mItemSize / 16, 0, mItemSize / 16, 0);
        mList.addView(item, params);
        return item;
    }

    /** The chosen item's label takes the highlight colour. */
    private void select(View item) {
        if (mSelected != null)
            mSelected.setTextColor(getResources().getColor(R.color.filter_text));
        mSelected = (TextView) item;
        mSelected.setTextColor(getResources().getColor(R.color.filter_text_selected));
    }

    public void setFilterThumbnail(Bitmap thumbnail, int index) {
        // Indices outside 0..8, or items not yet created, are ignored.
        if (index >= 0 && index < FILTER_COUNT && mItems[index] != null)
            mItems[index].setBackground(new BitmapDrawable(getResources(), thumbnail));
    }

    /** Asks the page for fresh thumbnails of all filters. */
    public void renderFilterThumbnails() {
        // Thumbnails are requested at the item size.
        if (getActivity() instanceof PreviewModeChangeListener)
            ((PreviewModeChangeListener) getActivity()).triggerFilterThumbnail(mItemSize, mItemSize);
    }

    public void makeVisible(boolean visible) {
        if (getView() != null)
            getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        // Hiding the strip also stops thumbnail rendering in GL mode.
        if (!visible && getActivity() instanceof PreviewModeChangeListener)
            ((PreviewModeChangeListener) getActivity()).stopFilterThumbnail();
    }

    /** Zoom mode shows the items at twice their size. */
    public void changeViewMode(boolean zoomMode) {
        // Does nothing before onCreateView has built the list.
        if (mList == null)
            return;
        // Existing children are resized in place; an item size of 100 px becomes 200 px in zoom
        // mode.
        int size = zoomMode ? mItemSize * 2 : mItemSize;
        for (int i = 0; i < mList.getChildCount(); i++) {
            ViewGroup.LayoutParams params = mList.getChildAt(i).getLayoutParams();
            params.width = size;
            params.height = size;
            mList.getChildAt(i).setLayoutParams(params);
        }
    }
}
