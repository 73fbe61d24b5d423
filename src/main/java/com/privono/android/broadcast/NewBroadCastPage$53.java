/*
 * Runnable that stops the page's internet check countdown timer, which NewBroadCastPage$52 starts.
 */
package com.privono.android.broadcast;

class NewBroadCastPage$53 implements Runnable {
    NewBroadCastPage$53(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.stopInternetCheckCountDownTimer();
    }

    final NewBroadCastPage page;
}
