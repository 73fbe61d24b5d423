/*
 * Handles the popup's iv_go_to_login button. It closes the confirmation popup and shows only the
 * pre-live button again, without sending any request.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$23 implements View.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$23(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {

        this.owner.hideEnableLiveStreamConfirmationPopup();
        this.owner.hideGoLiveImages();
        this.owner.iv_pre_live.setVisibility(View.VISIBLE);
    }
}
