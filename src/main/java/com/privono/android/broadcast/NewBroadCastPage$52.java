/*
 * Runnable that starts the page's internet check countdown timer; NewBroadCastPage$53 stops it.
 */
package com.privono.android.broadcast;

class NewBroadCastPage$52 implements Runnable {
    NewBroadCastPage$52(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.startInternetCheckCountDownTimer();
    }

    final NewBroadCastPage page;
}
