package com.privono.android.fragments;

import android.support.v4.widget.ah;

class CreateEventFragment$7 implements ah {
    final CreateEventFragment owner;

    CreateEventFragment$7(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    /**
     * Pull-to-refresh on the popular list reloads whichever tab is visible.
     */
    public void a() {
        this.owner.swipeToRefreshMethod();
    }
}
