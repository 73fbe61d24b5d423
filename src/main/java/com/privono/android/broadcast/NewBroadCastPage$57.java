/*
 * Runnable that shows the page's continue with upload dialog when run.
 */
package com.privono.android.broadcast;

class NewBroadCastPage$57 implements Runnable {
    NewBroadCastPage$57(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.showContinueWithUploadDialog();
    }

    final NewBroadCastPage page;
}
