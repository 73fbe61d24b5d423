package com.privono.android.broadcast;

import android.widget.Toast;

/**
 * Exit on camera failure. While broadcasting, stopEveryThingAndGoBack is set only for this one
 * back press, then cleared.
 */
class NewBroadCastPage$88 implements Runnable {
    final NewBroadCastPage this$0;

    NewBroadCastPage$88(NewBroadCastPage page) {
        this.this$0 = page;
    }

    @Override
    public void run() {
        if (NewBroadCastPage.isBroadcastStarted) {
            this.this$0.stopEveryThingAndGoBack = true;
            this.this$0.onBackPressed();
            this.this$0.stopEveryThingAndGoBack = false;
        } else {
            this.this$0.onBackPressed();
        }
        Toast.makeText(this.this$0, "Sorry, something went wrong with your camera. Please try again!", 0).show();
    }
}
