/*
 * Click listener that forwards the clicked view to the page's changeFlashMode, the same as
 * NewBroadCastPage$8.
 */
package com.privono.android.broadcast;

import android.view.View;

class NewBroadCastPage$9 implements View.OnClickListener {
    final NewBroadCastPage page;

    NewBroadCastPage$9(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.changeFlashMode(v);
    }
}
