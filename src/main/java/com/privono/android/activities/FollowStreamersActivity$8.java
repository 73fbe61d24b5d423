/*
 * Close-button handler for the profile popup; it hides the popup the same way an overlay tap does.
 */
package com.privono.android.activities;

import android.view.View;

class FollowStreamersActivity$8 implements View.OnClickListener {
    final FollowStreamersActivity activity;

    FollowStreamersActivity$8(FollowStreamersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideProfilePopUp();
    }
}
