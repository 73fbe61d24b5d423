package com.privono.android.broadcast;

/**
 * Connection retry step. Once connected it drops its own pending retries; otherwise it creates
 * or reconnects the socket.
 */
class NewBroadCastPage$81 implements Runnable {
    final NewBroadCastPage this$0;
    final boolean val$socketFlag;

    NewBroadCastPage$81(NewBroadCastPage page, boolean socketFlag) {
        this.this$0 = page;
        this.val$socketFlag = socketFlag;
    }

    @Override
    public void run() {
        if (this.this$0.isSocketConnected) {
            this.this$0.mHandler.removeCallbacks(this);
        } else if (this.this$0.socket == null) {
            this.this$0.setSocket(this.val$socketFlag);
        } else {
            this.this$0.socket.connect();
        }
    }
}
