/*
 * Pre-live click. If the stored enabled_live_stream flag is not set, it opens the confirmation
 * popup, which asks the server. Otherwise it goes live the same way as the go-live button and
 * disables itself.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$3 implements View.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$3(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {

        if (!this.owner.preferences.getBoolean("enabled_live_stream", false)) {
            this.owner.showEnableLiveStreamConfirmationPopup();
            return;
        }
        this.owner.checkAndGoLive();
        this.owner.iv_pre_live.setClickable(false);
    }
}
