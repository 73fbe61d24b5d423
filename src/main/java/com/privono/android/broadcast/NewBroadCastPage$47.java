/*
 * Runnable that scrolls listView to the adapter's last item; with an empty adapter the position
 * passed is -1.
 */
package com.privono.android.broadcast;

class NewBroadCastPage$47 implements Runnable {
    NewBroadCastPage$47(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        this.page.listView.setSelection(this.page.adapter.getCount() - 1);
    }

    final NewBroadCastPage page;
}
