/*
 * Runnable that makes the switch camera control and its padding view clickable again; it reaches
 * the page through the enclosing NewBroadCastPage$6 listener's page field.
 */
package com.privono.android.broadcast;

import com.privono.android.R;

class NewBroadCastPage$6$1 implements Runnable {
    NewBroadCastPage$6$1(NewBroadCastPage$6 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        this.clickListener.page.findViewById(R.id.action_switch_camera).setClickable(true);
        this.clickListener.page.findViewById(R.id.camera_icon_switch_padding).setClickable(true);
    }

    final NewBroadCastPage$6 clickListener;
}
