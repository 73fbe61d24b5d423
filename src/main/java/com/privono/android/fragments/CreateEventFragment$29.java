/*
 * Posted 300 ms after setPopupVisibilityGone starts the slide-out. It hides the watch-now icon
 * inside the static recordedContainerView.
 */
package com.privono.android.fragments;

import android.view.View;

import com.privono.android.R;

class CreateEventFragment$29 implements Runnable {
    final CreateEventFragment owner;

    CreateEventFragment$29(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void run() {
        CreateEventFragment.recordedContainerView.findViewById(R.id.watchNowIcon).setVisibility(View.GONE);
    }
}
