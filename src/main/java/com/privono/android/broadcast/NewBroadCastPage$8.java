/*
 * Click listener that passes the tapped view to the page's changeFlashMode.
 */
package com.privono.android.broadcast;

import android.view.View;

class NewBroadCastPage$8 implements View.OnClickListener {
    final NewBroadCastPage page;

    NewBroadCastPage$8(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        this.page.changeFlashMode(v);
    }
}
