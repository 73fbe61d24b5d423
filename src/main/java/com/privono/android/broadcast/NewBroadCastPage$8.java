package com.privono.android.broadcast;

import android.view.View;

/**
 * Flash toggle click. Uses the same changeFlashMode as NewBroadCastPage$9.
 */
class NewBroadCastPage$8 implements View.OnClickListener {
    final NewBroadCastPage this$0;

    NewBroadCastPage$8(NewBroadCastPage page) {
        this.this$0 = page;
    }

    @Override
    public void onClick(View v) {
        this.this$0.changeFlashMode(v);
    }
}
