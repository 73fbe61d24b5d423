package com.privono.android.broadcast;

import android.view.View;

class NewBroadCastPage$6 implements View.OnClickListener {
    NewBroadCastPage$6(NewBroadCastPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        // The camera switch starts before the views are disabled. They stay unclickable for 2000
        // ms, which blocks repeated switches in that window.
        this.page.switchCameraClicked();
        this.page.findViewById(2131624228).setClickable(false);
        this.page.findViewById(2131624227).setClickable(false);
        // Re-enable the camera switch controls after a short delay
        this.page.mHandler.postDelayed(new NewBroadCastPage$6$1(this), 2000L);
    }

    final NewBroadCastPage page;
}
