package com.privono.android.broadcast;

/**
 * Re-enables both camera switch views that NewBroadCastPage$6 disabled. The views are looked up
 * again when this runs.
 */
class NewBroadCastPage$6$1 implements Runnable {
    NewBroadCastPage$6$1(NewBroadCastPage$6 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        this.clickListener.page.findViewById(2131624228).setClickable(true);
        this.clickListener.page.findViewById(2131624227).setClickable(true);
    }

    final NewBroadCastPage$6 clickListener;
}
