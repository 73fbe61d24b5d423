/*
 * Close button of the recorded popup. It calls setPopupVisibilityGone with isDelete true, which
 * deletes the recording unless it has been saved.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$22 implements View.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$22(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        this.owner.setPopupVisibilityGone(true);
    }
}
