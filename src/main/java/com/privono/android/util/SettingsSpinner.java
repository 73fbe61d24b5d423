package com.privono.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose extra listener is told also when the item already selected is picked again.
 */
public class SettingsSpinner extends Spinner {

    private OnItemSelectedListener unchangedListener;

    public SettingsSpinner(Context context) {
        super(context);
    }

    public SettingsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
        unchangedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position);
        if (unchanged) fireUnchanged(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean unchanged = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (unchanged) fireUnchanged(position);
    }

    private void fireUnchanged(int position) {
        // the plain listener is called only on a change, so this one covers the unchanged case
        if (unchangedListener != null) {
            unchangedListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
