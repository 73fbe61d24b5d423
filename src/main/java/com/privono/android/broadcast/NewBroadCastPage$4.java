/*
 * Click listener that asks the owning page to show its filters; it holds no state besides the
 * page.
 */
package com.privono.android.broadcast;

import android.view.View;

class NewBroadCastPage$4 implements View.OnClickListener {
    NewBroadCastPage$4(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.page.showFilters();
    }

    final NewBroadCastPage page;
}
