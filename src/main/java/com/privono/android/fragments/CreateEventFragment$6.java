/*
 * Pull-to-refresh on the live container. swipeToRefreshMethod reloads whichever tab is selected.
 */
package com.privono.android.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

class CreateEventFragment$6 implements SwipeRefreshLayout.OnRefreshListener {
    final CreateEventFragment owner;

    CreateEventFragment$6(CreateEventFragment fragment) {
        this.owner = fragment;
    }

    public void onRefresh() {
        this.owner.swipeToRefreshMethod();
    }
}
