/*
 * Runnable that tears down the broadcast screen. It hides the broadcast views, clears isStopping,
 * pops the sticker fragment and calls callOnBackPressed. It then shows the main fragment container
 * again.
 */
package com.privono.android.broadcast;

import android.view.View;

class NewBroadCastPage$44 implements Runnable {
    NewBroadCastPage$44(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.hideBroadcastViews();
        this.page.isStopping = false;
        this.page.popTheStickerFragment();
        this.page.callOnBackPressed();
        this.page.findViewById(com.privono.android.R.id.main_fragment_container).setVisibility(View.VISIBLE);
    }

    final NewBroadCastPage page;
}
