/*
 * Skip handler that goes through onBackPressed, so an open profile popup is closed first instead
 * of the screen being left.
 */
package com.privono.android.activities;

import android.view.View;

class FollowStreamersActivity$1 implements View.OnClickListener {
    final FollowStreamersActivity activity;

    FollowStreamersActivity$1(FollowStreamersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.onBackPressed();
    }
}
