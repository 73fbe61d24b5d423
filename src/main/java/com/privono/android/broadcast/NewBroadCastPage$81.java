package com.privono.android.broadcast;

/**
 * Connection retry step. Once connected it drops its own pending retries; otherwise it creates
 * or reconnects the socket.
 */
class NewBroadCastPage$81 implements Runnable {
    final NewBroadCastPage page;
    final boolean socketFlag;

    NewBroadCastPage$81(NewBroadCastPage page, boolean socketFlag) {
        this.page = page;
        this.socketFlag = socketFlag;
    }

    @Override
    public void run() {
        if (this.page.isSocketConnected) {
            this.page.mHandler.removeCallbacks(this);
        } else if (this.page.socket == null) {
            this.page.setSocket(this.socketFlag);
        } else {
            this.page.socket.connect();
        }
    }
}
