/*
 * Click handler for the overlay behind the profile card; a tap there closes the popup through
 * hideProfilePopUp.
 */
package com.privono.android.activities;

import android.view.View;

class FollowStreamersActivity$7 implements View.OnClickListener {
    final FollowStreamersActivity activity;

    FollowStreamersActivity$7(FollowStreamersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.hideProfilePopUp();
    }
}
