/*
 * Click listener that asks the owning page to close its filters; it is the counterpart of
 * NewBroadCastPage$4.
 */
package com.privono.android.broadcast;

import android.view.View;

class NewBroadCastPage$5 implements View.OnClickListener {
    NewBroadCastPage$5(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        this.page.closeFilters();
    }

    final NewBroadCastPage page;
}
