/*
 * Go-live click. checkAndGoLive stops any running streaming thread and hands over to the host. The
 * button then stays unclickable until setUpEventListLive or setUpEventListPopular makes it
 * clickable again.
 */
package com.privono.android.fragments;

import android.view.View;

class CreateEventFragment$2 implements View.OnClickListener {
    final CreateEventFragment owner;

    CreateEventFragment$2(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onClick(View view) {
        this.owner.checkAndGoLive();
        this.owner.iv_go_live.setClickable(false);
    }
}
