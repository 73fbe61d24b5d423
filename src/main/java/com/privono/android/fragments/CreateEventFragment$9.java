/*
 * Posted 600 ms after the confirmation popup's 300 ms slide-out begins. It then removes the popup
 * from the layout.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$9 implements Runnable {
    final CreateEventFragment owner;

    CreateEventFragment$9(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void run() {
        this.owner.enableLiveStreamPopup.setVisibility(View.GONE);
    }
}
