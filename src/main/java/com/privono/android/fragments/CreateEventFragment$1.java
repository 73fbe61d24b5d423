package com.privono.android.fragments;

import android.view.View;

/**
 * Attached to the enable-live-stream popup itself in onCreateView.
 */
class CreateEventFragment$1 implements View.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$1(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    // Swallows clicks so they do not reach the views behind the popup
    public void onClick(View view) {
    }
}
