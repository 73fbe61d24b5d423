/*
 * Empty click handler set on the popup card, so taps inside it are consumed and do nothing.
 */
package com.privono.android.activities;

import android.view.View;

class FollowStreamersActivity$6 implements View.OnClickListener {
    final FollowStreamersActivity activity;

    FollowStreamersActivity$6(FollowStreamersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
