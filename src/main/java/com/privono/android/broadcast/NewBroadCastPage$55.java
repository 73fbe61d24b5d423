/*
 * Runnable that resets stopEveryThingAndGoBack to false on the page when run.
 */
package com.privono.android.broadcast;

class NewBroadCastPage$55 implements Runnable {
    NewBroadCastPage$55(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.stopEveryThingAndGoBack = false;
    }

    final NewBroadCastPage page;
}
