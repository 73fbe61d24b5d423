/*
 * Runnable that, when run, starts publishing the stream through the page's startPublishingStream.
 */
package com.privono.android.broadcast;

class NewBroadCastPage$41 implements Runnable {
    NewBroadCastPage$41(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.startPublishingStream();
    }

    final NewBroadCastPage page;
}
