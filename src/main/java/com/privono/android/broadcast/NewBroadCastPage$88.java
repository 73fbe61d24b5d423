/*
 * Runnable for a camera failure: it leaves the page through onBackPressed and shows a toast asking
 * the user to try again.
 */
package com.privono.android.broadcast;

import android.widget.Toast;

class NewBroadCastPage$88 implements Runnable {
    final NewBroadCastPage page;

    NewBroadCastPage$88(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (NewBroadCastPage.isBroadcastStarted) {
            // While a broadcast is running, stopEveryThingAndGoBack is true only for the duration
            // of the onBackPressed call and is reset right after.
            this.page.stopEveryThingAndGoBack = true;
            this.page.onBackPressed();
            this.page.stopEveryThingAndGoBack = false;
        } else {
            this.page.onBackPressed();
        }
        Toast.makeText(this.page, "Sorry, something went wrong with your camera. Please try again!", Toast.LENGTH_SHORT).show();
    }
}
